/*
 * Static helpers that load an image from a resource id, Uri, string or File into an ImageView with
 * Glide. Each one picks among prebuilt RequestOptions: a plain or logo placeholder, a circle crop,
 * a circle crop with a separate error image, or a blur. Every method does nothing when the context
 * is null and swallows any exception, so a request that throws leaves the view untouched. The
 * prebuilt options are static and shared across calls, while the overloads that take a blur
 * setting or a default drawable build fresh options per call. All requests use the AUTOMATIC disk
 * cache strategy.
 */
package com.dalmezo.commlib.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalmezo.commlib.R;

import java.io.File;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ImageLoader {

    /**
     * Upper bound accepted by the custom-radius loadBlur overload, and the value it uses when the
     * given radius is out of range.
     */
    private static final int DEFAULT_BLUR_RADIUS = 25;

    /**
     * Default passed as the sampling argument of BlurTransformation, and also used in place of
     * values below 1.
     */
    private static final int DEFAULT_BLUR_SAMPLING = 5;

    /**
     * Used when the withLogo flag is false.
     */
    private static RequestOptions options_nomal = new RequestOptions()
            .placeholder(R.drawable.bg_place_holder)
            .error(R.drawable.bg_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    /**
     * Default for the load overloads that have no flag; passing withLogo true gives the same
     * result.
     */
    private static RequestOptions options_nomal_with_logo = new RequestOptions()
            .placeholder(R.mipmap.ic_empty_photo_clong)
            .error(R.mipmap.ic_empty_photo_clong)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    /**
     * optionalTransform applies the crop only to resource types that Glide has a transformation
     * for, instead of failing on others. The placeholder and error images use the same drawable.
     */
    private static RequestOptions options_round = new RequestOptions()
            .optionalTransform(new CircleCrop())
            .placeholder(R.drawable.bg_place_holder_circle)
            .error(R.drawable.bg_place_holder_circle)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    /**
     * Same circle crop as options_round, but with a different drawable for the error case.
     */
    private static RequestOptions options_head = new RequestOptions()
            .optionalTransform(new CircleCrop())
            .placeholder(R.drawable.bg_place_holder_circle)
            .error(R.mipmap.ic_icon_defult)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    /**
     * Blur with the default radius and sampling, shared by the loadBlur overloads that take no
     * blur settings.
     */
    private static RequestOptions options_blur_nomal = new RequestOptions()
            .optionalTransform(new BlurTransformation(DEFAULT_BLUR_RADIUS, DEFAULT_BLUR_SAMPLING))
            .placeholder(R.drawable.bg_place_holder)
            .error(R.drawable.bg_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    public static void load(Context context, int resid, ImageView view) {
        if (context != null) {
            try {
                // Glide.with throws for an Activity that has already been destroyed, and the catch
                // turns that and any other failure into a silent no-op.
                Glide.with(context).load(resid).apply(options_nomal_with_logo).into(view);
            }catch (Exception e){

            }
        }
    }

    public static void load(Context context, Uri uri, ImageView view) {
        if (context != null) {
            try {
                Glide.with(context).load(uri).apply(options_nomal_with_logo).into(view);
            }catch (Exception e){
            }
        }
    }

    public static void load(Context context, String Url, ImageView view) {
        if (context != null) {
            try {
                Glide.with(context).load(Url).apply(options_nomal_with_logo ).into(view);
            }catch (Exception e){
            }
        }
    }

    public static void load(Context context, File file, ImageView view) {
        if (context != null) {
            try {
                Glide.with(context).load(file).apply(options_nomal_with_logo ).into(view);
            }catch (Exception e){
            }
        }
    }

    public static void load(Context context, int resid, ImageView view, boolean withLogo) {
        if (context != null) {
            try {
                // withLogo selects options_nomal_with_logo, otherwise options_nomal; the two
                // differ only in their placeholder and error images.
                Glide.with(context).load(resid).apply(withLogo?options_nomal_with_logo:options_nomal).into(view);
            }catch (Exception e){
            }
        }
    }

    public static void load(Context context, Uri uri, ImageView view, boolean withLogo) {
        if (context != null) {
            try {
                Glide.with(context).load(uri).apply(withLogo?options_nomal_with_logo:options_nomal).into(view);
            }catch (Exception e){
            }
        }
    }

    public static void load(Context context, String Url, ImageView view, boolean withLogo) {
        if (context != null) {
            try {
                Glide.with(context).load(Url).apply(withLogo?options_nomal_with_logo:options_nomal).into(view);
            }catch (Exception e){
            }
        }
    }

    public static void load(Context context, File file, ImageView view, boolean withLogo) {
        if (context != null) {
            try {
                Glide.with(context).load(file).apply(withLogo?options_nomal_with_logo:options_nomal).into(view);
            }catch (Exception e){
            }
        }
    }

    public static void loadBlur(Context context, int resid, ImageView view) {
        if (context != null) {
            try{
                Glide.with(context).load(resid).apply(options_blur_nomal).into(view);
            }catch (Exception e){
            }
        }
    }

    public static void loadBlur(Context context, Uri uri, ImageView view) {
        if (context != null) {
            try{
                Glide.with(context).load(uri).apply(options_blur_nomal).into(view);
            }catch (Exception e){

            }
        }
    }

    public static void loadBlur(Context context, String Url, ImageView view) {
        if (context != null) {
            try{
                Glide.with(context).load(Url).apply(options_blur_nomal).into(view);
            }catch (Exception e){

            }
        }
    }

    public static void loadBlur(Context context, String Url, ImageView view, int radius, int sampling) {
        if (context != null) {
            try{
                // Out-of-range values fall back to the defaults: a radius of 30 or 0 becomes 25
                // while 12 stays 12, and a sampling of 0 becomes 5 while 8 stays 8.
                int tmpRadius = radius < 1 || radius > 25 ? DEFAULT_BLUR_RADIUS : radius;
                int tmpSampling = sampling < 1 ? DEFAULT_BLUR_SAMPLING : sampling;
                // Built on each call because radius and sampling vary, so the shared blur options
                // cannot be used here.
                RequestOptions options = new RequestOptions()
                        .optionalTransform(new BlurTransformation(tmpRadius, tmpSampling))
                        .placeholder(R.drawable.bg_place_holder)
                        .error(R.drawable.bg_place_holder)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

                Glide.with(context).load(Url).apply(options).into(view);
            }catch (Exception e){

            }
        }
    }

    public static void loadBlur(Context context, File file, ImageView view) {
        if (context != null) {
            try {
                Glide.with(context).load(file).apply(options_blur_nomal).into(view);
            }catch (Exception e){

            }
        }
    }

    public static void loadRound(Context context, Uri uri, ImageView view) {
        if (context != null) {
            try{
                Glide.with(context).load(uri).apply(options_round).into(view);
            }catch (Exception e){

            }
        }
    }

    public static void loadRound(Context context, String Url, ImageView view) {
        if (context != null) {
            try {
                Glide.with(context).load(Url).apply(options_round).into(view);
            }catch (Exception e){

            }
        }
    }

    public static void loadRound(Context context, File file, ImageView view) {
        if (context != null) {
            try {
                Glide.with(context).load(file).apply(options_round).into(view);
            }catch (Exception e){

            }
        }
    }

    public static void loadRoundIcon(Context context, Uri uri, ImageView view) {
        if (context != null) {
            try {
                // Uses the same circle crop as loadRound; only the error image is different.
                Glide.with(context).load(uri).apply(options_head).into(view);
            }catch (Exception e){

            }
        }
    }

    public static void loadRoundIcon(Context context ,String Url, ImageView view) {
        if (context != null) {
            try {
                Glide.with(context).load(Url).apply(options_head).into(view);
            }catch (Exception e){

            }
        }
    }
    public static void loadRoundIcon(Context context ,File file, ImageView view) {
        if (context != null) {
            try {
                Glide.with(context).load(file).apply(options_head).into(view);
            }catch (Exception e){

            }
        }
    }

    public static void loadRoundIcon(Context context ,String Url, ImageView view, int defUrl){
        if (context != null) {
            try {
                // defUrl is a drawable resource id used for both placeholder and error image,
                // passed without the positive check that the matching load overload makes.
                RequestOptions options_round_icon = new RequestOptions()
                        .optionalTransform(new CircleCrop())
                        .placeholder(defUrl)
                        .error(defUrl)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                Glide.with(context).load(Url).apply(options_round_icon).into(view);
            }catch (Exception e){

            }
        }
    }

    // 有默认图时用作占位图和错误图
    public static void load(Context context, String Url, ImageView view, int defaultUrl) {
        if (context != null) {
            try {
                // A positive id becomes both the placeholder and the error image. An id of 0 or
                // below loads with no placeholder or error image at all.
                if (defaultUrl > 0) {
                    RequestOptions options = new RequestOptions()
                            .placeholder(defaultUrl)
                            .error(defaultUrl)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    Glide.with(context).load(Url).apply(options).into(view);
                } else {
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    Glide.with(context).load(Url).apply(options).into(view);
                }
            }catch (Exception e){

            }
        }
    }
}
