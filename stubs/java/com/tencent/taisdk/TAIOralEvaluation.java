// Stand-in for Tencent TAI SDK's TAIOralEvaluation (not served here): scores the spoken sentence it is handed from the audio itself and keeps the audio on the backend stand-in.
package com.tencent.taisdk;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TAIOralEvaluation {

    /** Where this stand-in keeps the evaluated audio (the backend stand-in; the service keeps it in its own cloud). */
    static final String STORE_URL = "http://api.example/TAI/UploadAudio";
    /** Error code: the audio could not be kept, so there is no result. */
    public static final int ERROR_STORE = -1;
    /** Error code: no audio was handed over. */
    public static final int ERROR_NO_AUDIO = -2;

    /** 16 kHz mono 16-bit PCM, looked at in 20 ms frames. */
    static final int SAMPLE_RATE = 16000;
    static final int FRAME = SAMPLE_RATE / 50;
    /** A frame louder than this (RMS of 16-bit samples, about -36 dBFS) counts as speech. */
    static final double VOICE_RMS = 500;
    /** Expected speaking time per word of the reference text, in frames (0.4 s). */
    static final int FRAMES_PER_WORD = 20;
    /** Loudness of clear speech, in dBFS; accuracy drops 3 points per dB away from it. */
    static final double CLEAR_DB = -16;

    private TAIOralEvaluationListener listener;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public void setListener(TAIOralEvaluationListener listener) {
        this.listener = listener;
    }

    /**
     * Hands over one chunk of the recording (16 kHz mono 16-bit PCM). After the last chunk (bEnd) the listener
     * gets the scores on another thread: accuracy from the loudness of the speech, fluency from its pauses,
     * completion from the speaking time against the reference text; audioUrl is where the audio was kept.
     */
    public void oralEvaluation(TAIOralEvaluationParam param, TAIOralEvaluationData data) {
        if (data.audio != null) {
            pending.write(data.audio, 0, data.audio.length);
        }
        if (!data.bEnd) {
            return;
        }
        final byte[] pcm = pending.toByteArray();
        pending.reset();
        final TAIOralEvaluationListener target = listener;
        new Thread(() -> {
            TAIOralEvaluationRet ret = null;
            TAIError error = new TAIError();
            if (pcm.length < FRAME * 2) {
                error.code = ERROR_NO_AUDIO;
                error.desc = "no audio";
            } else {
                try {
                    ret = score(pcm, param.refText);
                    ret.sessionId = param.sessionId;
                    ret.audioUrl = store(param, wav(pcm));
                } catch (Exception e) {
                    ret = null;
                    error.code = ERROR_STORE;
                    error.desc = "audio not kept: " + e;
                }
            }
            if (target != null) {
                target.onEvaluationData(data, ret, error);
            }
        }, "tai-evaluation").start();
    }

    static TAIOralEvaluationRet score(byte[] pcm, String refText) {
        int frames = pcm.length / 2 / FRAME;
        int voiced = 0, first = -1, last = -1;
        double loudness = 0;
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int i = 0; i < FRAME; i++) {
                int at = (f * FRAME + i) * 2;
                int sample = (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8));
                sum += (double) sample * sample;
            }
            double rms = Math.sqrt(sum / FRAME);
            if (rms >= VOICE_RMS) {
                voiced++;
                loudness += rms;
                if (first < 0) first = f;
                last = f;
            }
        }
        String text = refText == null ? "" : refText.trim();
        int words = text.isEmpty() ? 1 : text.split("\\s+").length;
        TAIOralEvaluationRet ret = new TAIOralEvaluationRet();
        ret.pronCompletion = Math.min(1.0, voiced / (double) (words * FRAMES_PER_WORD));
        ret.pronFluency = voiced == 0 ? 0 : voiced / (double) (last - first + 1);
        double db = voiced == 0 ? -90 : 20 * Math.log10(loudness / voiced / 32768.0);
        ret.pronAccuracy = voiced == 0 ? 0 : Math.max(0, Math.min(100, 100 - Math.abs(db - CLEAR_DB) * 3));
        return ret;
    }

    static byte[] wav(byte[] pcm) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeBytes("RIFF");
        d.writeInt(Integer.reverseBytes(36 + pcm.length));
        d.writeBytes("WAVEfmt ");
        d.writeInt(Integer.reverseBytes(16));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        d.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        d.writeShort(Short.reverseBytes((short) 2));
        d.writeShort(Short.reverseBytes((short) 16));
        d.writeBytes("data");
        d.writeInt(Integer.reverseBytes(pcm.length));
        d.write(pcm);
        return out.toByteArray();
    }

    /** POSTs the audio (multipart: appid, sessionid, file) and answers the URL the store gives back. */
    static String store(TAIOralEvaluationParam param, byte[] wav) throws Exception {
        String boundary = "tai" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(STORE_URL).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"appid\"\r\n\r\n" + param.appId + "\r\n"
                    + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"sessionid\"\r\n\r\n" + param.sessionId + "\r\n"
                    + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + param.sessionId
                    + ".wav\"\r\nContent-Type: audio/wav\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(wav);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
        }
        JSONObject answer = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        if (answer.optInt("code") != 1) throw new IOException(answer.optString("message"));
        return answer.getString("url");
    }
}
