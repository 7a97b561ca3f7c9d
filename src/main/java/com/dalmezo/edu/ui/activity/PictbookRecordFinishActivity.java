/*
 * Shows the result screen after a picture-book reading has been recorded and scored, filling the
 * user, book, score, star and three sub-score views from the PictbookRecordEntity passed in the
 * "pictbook" extra. On open it plays a notice animation, hidden after 3 seconds, with a short
 * asset sound, then requests recommended books to fill three suggestion slots. Share data is
 * fetched only on the first share tap and kept in mShareDataEntity, so later taps reuse it without
 * a request. Both HTTP requests are tagged with the class's simple name, so onDestroy cancels any
 * still in flight.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.dalmezo.edu.entity.PictbookRecordEntity;
import com.dalmezo.edu.opensdk.share.ShareDataEntity;
import com.dalmezo.edu.opensdk.share.UnifyShareInterface;
import com.dalmezo.edu.widget.PictbookRecordNoticeView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictbookRecordFinishActivity extends BaseActivity implements View.OnClickListener {

    private ImageView pbrflIvUserIcon;
    private TextView pbrflIvUserName;

    private RoundedImageView pbrflIvPbImg;
    private TextView pbrflTvBookName;

    private TextView pbrflTvBookScore;

    private ImageView pbrflIvBookStar1;
    private ImageView pbrflIvBookStar2;
    private ImageView pbrflIvBookStar3;

    private TextView pbrflTvBookLld;
    private TextView pbrflTvBookZqd;
    private TextView pbrflTvBookWzd;

    private ImageView pbrflIvUserAction;

    private PictbookRecordEntity mPictbookRecordEntity;
    private PictbookRecordNoticeView mPbRecordNoticeView;

    /**
     * The three suggestion image views, in slot order; resetSuggestBook fills them by index from
     * the recommendation list.
     */
    private List<RoundedImageView> mSuggestBookImgList;

    private UnifyShareInterface mUnifyShareInterface;
    /**
     * Null until httpGetShareInfo succeeds; once set, share taps show the share panel directly
     * instead of calling the server again.
     */
    private ShareDataEntity mShareDataEntity;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_pictbook_record_finish, BaseConfig.StatusBarTextMode.black);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommUtil.setupStatusBar(this, findViewById(R.id.pbrfa_v_statusbar));

        pbrflIvUserIcon = findViewById(R.id.pbrfl_iv_user_icon);
        pbrflIvUserName = findViewById(R.id.pbrfl_iv_user_name);

        pbrflIvPbImg = findViewById(R.id.pbrfl_iv_pb_img);
        pbrflTvBookName = findViewById(R.id.pbrfl_tv_book_name);

        pbrflTvBookScore = findViewById(R.id.pbrfl_tv_book_score);

        pbrflIvBookStar1 = findViewById(R.id.pbrfl_iv_book_star1);
        pbrflIvBookStar2 = findViewById(R.id.pbrfl_iv_book_star2);
        pbrflIvBookStar3 = findViewById(R.id.pbrfl_iv_book_star3);

        pbrflTvBookLld = findViewById(R.id.pbrfl_tv_book_lld);
        pbrflTvBookZqd = findViewById(R.id.pbrfl_tv_book_zqd);
        pbrflTvBookWzd = findViewById(R.id.pbrfl_tv_book_wzd);

        pbrflIvUserAction = findViewById(R.id.pbrfl_iv_user_action);

        mPbRecordNoticeView = findViewById(R.id.pbrfa_pbrnv_notice);

        mSuggestBookImgList = new ArrayList<>();
        mSuggestBookImgList.add((RoundedImageView) findViewById(R.id.pbrfl_iv_pb_suggest_1));
        mSuggestBookImgList.add((RoundedImageView) findViewById(R.id.pbrfl_iv_pb_suggest_2));
        mSuggestBookImgList.add((RoundedImageView) findViewById(R.id.pbrfl_iv_pb_suggest_3));

        pbrflIvPbImg.setOnClickListener(this);
        pbrflIvUserAction.setOnClickListener(this);

        findViewById(R.id.pbrfa_iv_finish).setOnClickListener(this);
        findViewById(R.id.pbrfa_iv_tr_share).setOnClickListener(this);

        // Bitmap-load results are ignored; only share errors reach the user, as a toast.
        mUnifyShareInterface = new UnifyShareInterface(this)
                .addAllPlatform()
                .setOnUnifyShareListener(new UnifyShareInterface.OnUnifyShareListener() {
                    @Override
                    public void onError(String message) {
                        ToastUtil.toast(PictbookRecordFinishActivity.this, message);
                    }

                    @Override
                    public void onLoadBitmap(boolean success) {

                    }
                });

        // Read before init() runs, because init and both HTTP requests dereference this record
        // without a null check.
        mPictbookRecordEntity = getIntent().getParcelableExtra("pictbook");

        mPbRecordNoticeView.showResultAnim(R.mipmap.ic_pb_anim_front_read_ok);
        // The notice hides 3000 ms after the result animation starts, whether or not the sound has
        // finished.
        new Handler().postDelayed(() -> mPbRecordNoticeView.hideNotice(), 3000);
        playAnimVioce();

        // Runs last so every view field is bound and the record is loaded before it fills the
        // views and starts the recommendation request.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels by the same tag both requests use, so their callbacks do not run against a
        // destroyed activity.
        OkGo.getInstance().cancelTag(PictbookRecordFinishActivity.class.getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pbrfa_iv_finish:
                finish();
                break;

            // The share icon and the user action image both lead to sharing; the first tap fetches
            // data and shows the panel from the callback, later taps use the cached entity.
            case R.id.pbrfa_iv_tr_share:
            case R.id.pbrfl_iv_user_action:
                if (mShareDataEntity != null) {
                    mUnifyShareInterface.setShareDataEntity(mShareDataEntity)
                            .show();
                } else {
                    httpGetShareInfo();
                }
                break;

            // Opens the listen screen for the same record and finishes this one, so Back does not
            // return to the result screen.
            case R.id.pbrfl_iv_pb_img: {
                Intent intent = new Intent(this, PictbookListenRecordActivity.class);
                intent.putExtra("pictbook", mPictbookRecordEntity);
                startActivity(intent);
                finish();
            }
            break;
        }
    }

    private void init() {
        ImageLoader.loadRoundIcon(this, App.getCurrentUser().getImgurl(), pbrflIvUserIcon);
        pbrflIvUserName.setText(App.getCurrentUser().getFullname() + " " + App.getCurrentUser().getEnglishname());

        ImageLoader.load(this, mPictbookRecordEntity.getImageurl(), pbrflIvPbImg);
        pbrflTvBookName.setText(mPictbookRecordEntity.getName());

        // The score is shown with a suffix only when non-empty; an empty or null score leaves the
        // view blank.
        pbrflTvBookScore.setText(TextUtils.isEmpty(mPictbookRecordEntity.getScore()) ? "" : mPictbookRecordEntity.getScore() + "分");

        // 星级
        if (mPictbookRecordEntity.getHavestart() == 0) {
            pbrflIvBookStar1.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
            pbrflIvBookStar2.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
            pbrflIvBookStar3.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
        } else if (mPictbookRecordEntity.getHavestart() == 1) {
            pbrflIvBookStar1.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            pbrflIvBookStar2.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
            pbrflIvBookStar3.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
        } else if (mPictbookRecordEntity.getHavestart() == 2) {
            pbrflIvBookStar1.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            pbrflIvBookStar2.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            pbrflIvBookStar3.setImageResource(R.mipmap.ic_pb_book_record_aitest_star1);
        } else {
            pbrflIvBookStar1.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            pbrflIvBookStar2.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
            pbrflIvBookStar3.setImageResource(R.mipmap.ic_pb_book_record_aitest_star2);
        }

        // Each sub-score is shown as its label followed directly by the value, with no separator.
        pbrflTvBookLld.setText("流利度" + mPictbookRecordEntity.getFluency());
        pbrflTvBookZqd.setText("准确度" + mPictbookRecordEntity.getAccuracy());
        pbrflTvBookWzd.setText("完整度" + mPictbookRecordEntity.getIntegrity());

        pbrflIvUserAction.setImageResource(R.mipmap.ic_pb_record_finish_go2share);

        // 获取趣味推荐
        httpGetInterestingBook();
    }

    /**
     * Fills slots by index up to the smaller of three and the list size; with two items, slot
     * three is left untouched and keeps its previous image and click handler. A null or empty list
     * puts the placeholder image in all three slots instead.
     */
    private void resetSuggestBook(List<PictbookInfoEntity> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < mSuggestBookImgList.size(); i++) {
                if (i < list.size()) {
                    PictbookInfoEntity entity = list.get(i);
                    ImageLoader.load(PictbookRecordFinishActivity.this, entity.getImageurl(), mSuggestBookImgList.get(i));
                    // entity is a fresh local each iteration, so each slot's listener opens its
                    // own book; the tap also finishes this screen.
                    mSuggestBookImgList.get(i).setOnClickListener(v -> {
                        Intent intent = new Intent(PictbookRecordFinishActivity.this, PictbookInfoActivity.class);
                        intent.putExtra("pictbook", entity);
                        startActivity(intent);
                        finish();
                    });
                }
            }
        } else {
            for (int i = 0; i < mSuggestBookImgList.size(); i++) {
                ImageLoader.load(PictbookRecordFinishActivity.this, R.mipmap.ic_empty_photo_clong, mSuggestBookImgList.get(i));
            }
        }
    }

    /**
     * Plays the bundled sound once at 30% volume; the player starts itself when preparation
     * finishes and releases itself on completion. Any exception while opening or preparing is
     * swallowed, so the screen still shows, only silently.
     */
    private void playAnimVioce() {
        try {
            AssetFileDescriptor afd = getAssets().openFd("blingbling.mp3");
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed here because setDataSource has already taken the file
            // descriptor, offset and length.
            afd.close();
            player.prepareAsync();
            player.setVolume(0.3f, 0.3f);
            player.setOnPreparedListener(mediaPlayer -> mediaPlayer.start());
            player.setOnCompletionListener(mediaPlayer -> mediaPlayer.release());
        } catch (Exception e) {
        }
    }

    /**
     * 获取趣味推荐
     */
    private void httpGetInterestingBook() {
        // Keeps only entries whose isreadbook is 0; a missing field also reads as 0 through
        // optInt. For example, five entries with two already read give three suggestions. An empty
        // or missing data array skips resetSuggestBook, so the slots keep their layout images,
        // while a non-empty array whose entries are all read passes an empty list and shows
        // placeholders.
        OkGo.<String>get("https://erp.webapi.example/PersonalInfo/GetInterestingBook")
                .tag(PictbookRecordFinishActivity.class.getSimpleName())
                .params("token", App.getCurrentUser().getToken())
                .params("readpicturebookid", mPictbookRecordEntity.getPictureBookId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse resp = new ApiResponse(response.body());

                        if (resp.isResponseOK()) {
                            JSONArray jsonArray = resp.getDataArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                List<PictbookInfoEntity> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.optJSONObject(i);
                                    PictbookInfoEntity item = new PictbookInfoEntity();
                                    item.setId(json.optInt("id"));
                                    item.setImageurl(json.optString("imgurl"));
                                    item.setName(json.optString("name"));
                                    item.setIshorscreen(json.optBoolean("ishorscreen"));

                                    if (json.optInt("isreadbook") == 0)
                                        list.add(item);
                                }

                                resetSuggestBook(list);
                            }
                        }
                    }
                });
    }

    private void httpGetShareInfo() {
        // The progress dialog is hidden in both onSuccess and onError, so it closes whether the
        // request succeeds, returns an error code or fails.
        showProgressDialog();
        // Sends the record's sound record id with typeId 2. A response with an OK status but no
        // parsable data counts as a failure: the cache stays null and the same toast is shown as
        // for a network error.
        OkGo.<String>get("https://erp.webapi.example/PersonalInfo/GetShareInfo")
                .tag(PictbookRecordFinishActivity.class.getSimpleName())
                .params("token", App.getCurrentUser().getToken())
                .params("typeId", 2)
                .params("id", mPictbookRecordEntity.getSoundRecordId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideProgressDialog();
                        ApiResponse resp = new ApiResponse(response.body());
                        if (resp.isResponseOK()) {
                            mShareDataEntity = resp.getDataTEntity("data", ShareDataEntity.class);
                            if (mShareDataEntity != null) {
                                mUnifyShareInterface.setShareDataEntity(mShareDataEntity)
                                        .show();
                            } else {
                                ToastUtil.toast(PictbookRecordFinishActivity.this, "获取分享信息失败");
                            }
                        } else {
                            ToastUtil.toast(PictbookRecordFinishActivity.this, "获取分享信息失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideProgressDialog();
                        ToastUtil.toast(PictbookRecordFinishActivity.this, "获取分享信息失败");
                    }
                });
    }
}
