/*
 * Maps a picture-book score to a result entity holding stars, an English comment, an audio file
 * name and an image resource. Scores below 60, including negatives, get 0 stars and "Keep trying".
 * Scores of 60–69 get 1 star, 70–79 get 2 stars, and 80 and above get 3 stars. Within 3 stars the
 * comment is "Amazing" for 80–89, "Excellent" for 90–99, and "Perfect" for 100 or more. The method
 * is an instance method, so callers need an instance.
 */
package com.dalmezo.edu.util;

import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.PictbookScoreDataEntity;

public class PictbookScoreUtil {

    public PictbookScoreDataEntity gePbScoreData(int score) {
        PictbookScoreDataEntity entity = new PictbookScoreDataEntity();
        entity.setScore(score);

        // Negative scores get exactly the same result as 0–59.
        if (score < 0) {
            entity.setStar(0);
            entity.setComment("Keep trying");
            entity.setPlayUrl("keeptrying.mp3");
            entity.setImgSrc(R.mipmap.ic_pb_star_keeptry_wn);
        } else if (score < 60) {
            entity.setStar(0);
            entity.setComment("Keep trying");
            entity.setPlayUrl("keeptrying.mp3");
            entity.setImgSrc(R.mipmap.ic_pb_star_keeptry_wn);
        } else if (score < 70) {
            entity.setStar(1);
            entity.setComment("Good");
            entity.setPlayUrl("good.mp3");
            entity.setImgSrc(R.mipmap.ic_pb_star_good_wn);
        } else if (score < 80) {
            entity.setStar(2);
            entity.setComment("Great");
            entity.setPlayUrl("great.mp3");
            entity.setImgSrc(R.mipmap.ic_pb_star_great_wn);
        } else if (score < 90) {
            entity.setStar(3);
            entity.setComment("Amazing");
            entity.setPlayUrl("amazing.mp3");
            entity.setImgSrc(R.mipmap.ic_pb_star_amazing_wn);
        } else if (score < 100) {
            entity.setStar(3);
            entity.setComment("Excellent");
            entity.setPlayUrl("excellent.mp3");
            entity.setImgSrc(R.mipmap.ic_pb_star_excellent_wn);
        } else {
            entity.setStar(3);
            entity.setComment("Perfect");
            entity.setPlayUrl("perfect.mp3");
            entity.setImgSrc(R.mipmap.ic_pb_star_perfect_wn);
        }

        return entity;
    }
}
