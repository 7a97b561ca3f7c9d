// Stand-in for Tencent TAI SDK's TAIOralEvaluationData (not served here): one chunk of recorded speech.
package com.tencent.taisdk;

public class TAIOralEvaluationData {

    /** Sequence number of the chunk, from 1. */
    public int seqId;
    /** Whether this is the last chunk of the recording. */
    public boolean bEnd;
    /** Audio bytes of the chunk: 16 kHz mono 16-bit little-endian PCM. */
    public byte[] audio;
}
