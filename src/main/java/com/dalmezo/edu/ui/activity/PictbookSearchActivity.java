/*
 * Runs a picture-book search screen. Pressing Enter in the edit box posts the typed name to the
 * read-picture endpoint, and the parsed results refill a three-column grid; tapping a cell opens
 * PictbookInfoActivity with that entry. mPictBookEntityList is the list the adapter displays and
 * the list onItemClick indexes, so it is changed in place and each change is followed by
 * notifyDataSetChanged. mHandler delivers delayed keyboard messages, and requests carry a tag that
 * onDestroy cancels.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.dalmezo.edu.ui.adapter.ReadPictBookListAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绘本馆-搜索页
 */

public class PictbookSearchActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private EditText mPbsaEtEditer;

    private ImageView mPbsaIvEtclear;

    private RecyclerView mPbsaRvContent;

    private TextView mPbsaTvNull;

    private ReadPictBookListAdapter mReadPictBookListAdapter;

    /**
     * Backing list shared with mReadPictBookListAdapter; replacing the reference instead of
     * clearing and refilling it would leave the grid and the click positions pointing at different
     * lists.
     */
    private List<PictbookInfoEntity> mPictBookEntityList;

    /**
     * Values of Message.what that mHandler's switch dispatches on; any other value falls to the
     * default branch and does nothing.
     */
    private static final int MESSAGE_HIDE_INPUTSOFT = 0;

    private static final int MESSAGE_SHOW_INPUTSOFT = 1;

    private static final int MESSAGE_FINISH = 2;

    /**
     * Created during construction without a Looper argument, so it binds to the thread building
     * the activity, and its delayed messages run back on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MESSAGE_HIDE_INPUTSOFT:
                    CommUtil.hideKeyboard(PictbookSearchActivity.this);
                    break;

                case MESSAGE_SHOW_INPUTSOFT:
                    // Reached after a delay rather than directly in onCreate or clearContent,
                    // giving the edit box time to be shown and focused before the soft keyboard is
                    // requested for it.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mPbsaEtEditer, 0);
                    break;

                case MESSAGE_FINISH:
                    onBackPressed();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public BaseConfig getActivityBaseConfig() {

        // Hands the base class the layout to inflate, the black status-bar text mode and the id
        // pbsa_v_statusbar.
        return new BaseConfig(R.layout.activity_pictbook_search,
                BaseConfig.StatusBarTextMode.black, R.id.pbsa_v_statusbar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        findViewById(R.id.pbsa_tv_cancle).setOnClickListener(v -> finish());

        mPbsaEtEditer = (EditText) findViewById(R.id.pbsa_et_editer);

        mPbsaIvEtclear = (ImageView) findViewById(R.id.pbsa_iv_etclear);

        mPbsaRvContent = (RecyclerView) findViewById(R.id.pbsa_rv_content);

        mPbsaTvNull = (TextView) findViewById(R.id.pbsa_tv_null);

        mPbsaIvEtclear.setOnClickListener(v -> clearContent());

        mPictBookEntityList = new ArrayList<>();
        // getImageSize is computed once here, so every grid cell gets the same fixed width and
        // height.
        mReadPictBookListAdapter = new ReadPictBookListAdapter(R.layout.item_read_pict_book,
                mPictBookEntityList, getImageSize());
        mReadPictBookListAdapter.setOnItemClickListener(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mPbsaRvContent.setLayoutManager(gridLayoutManager);
        mPbsaRvContent.setAdapter(mReadPictBookListAdapter);

        // Opens the keyboard 500 ms after creation instead of immediately.
        mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_INPUTSOFT, 500);

        initSearchEdit();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The tag string must match the one passed to .tag() in httpSearch, otherwise a request
        // still in flight is not cancelled and its callback can touch this finished activity.
        OkGo.getInstance().cancelTag("PictbookSearchActivity");
    }

    private void initSearchEdit() {

        mPbsaEtEditer.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mPbsaEtEditer.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear icon is shown only while the box holds text, so clearContent can't be
                // triggered from an already empty box.
                if (TextUtils.isEmpty(s.toString())) {

                    mPbsaIvEtclear.setVisibility(View.GONE);
                } else {

                    mPbsaIvEtclear.setVisibility(View.VISIBLE);
                }
            }
        });

        //监听回车键
        mPbsaEtEditer.setOnKeyListener((v, keyCode, event) -> {

            // Checking ACTION_DOWN makes one Enter press, which delivers both a down and an up
            // event, start a single search instead of two.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                CommUtil.hideKeyboard(PictbookSearchActivity.this);

                if (!TextUtils.isEmpty(mPbsaEtEditer.getText().toString())) {

                    httpSearch(mPbsaEtEditer.getText().toString());
                } else {

                    // An empty box only blanks the message text; results already in the grid stay
                    // visible.
                    showNull("");
                }

                // Returning true consumes the Enter event so the edit box doesn't handle it as
                // well.
                return true;
            }

            return false;
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        Intent intent = new Intent(this, PictbookInfoActivity.class);
        // position indexes mPictBookEntityList directly, which holds because the adapter was built
        // on that same list.
        intent.putExtra("pictbook", mPictBookEntityList.get(position));
        startActivity(intent);
    }

    /**
     * 清空输入框
     */
    private void clearContent() {

        // notifyDataSetChanged is skipped when the list is already empty, since nothing on screen
        // would change.
        if (mPictBookEntityList.size() > 0) {

            mPictBookEntityList.clear();
            mReadPictBookListAdapter.notifyDataSetChanged();
        }

        mPbsaEtEditer.setText("");
        mPbsaEtEditer.requestFocus();
        // Shorter 200 ms delay than the one in onCreate, after refocusing the box.
        mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_INPUTSOFT, 200);
    }

    /**
     * 未搜到
     */
    private void showNull(String content) {

        // Empty content clears the message; otherwise, for example, "cat" becomes 未搜到名称包含"cat"的绘本.
        if (TextUtils.isEmpty(content)) {

            mPbsaTvNull.setText("");
        } else {

            content = "未搜到名称包含\"" + content + "\"的绘本";
            mPbsaTvNull.setText(content);
        }
    }

    /**
     * 搜索
     */
    public void httpSearch(String content) {

        showProgressDialog();

        // Always asks for page 1 with a page size of 100, so a search shows at most the first 100
        // matches and offers no further paging.
        OkGo.<String>post("https://api.example/PersonalInfo/GetReadPicture")
                .tag("PictbookSearchActivity")
                .params("token", App.getCurrentUser().getToken())
                .params("pagesize", 100)
                .params("pagenum", 1)
                .params("name", content).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                // The progress dialog is dismissed first in both onSuccess and onError, so it
                // closes whatever the outcome.
                PictbookSearchActivity.this.hideProgressDialog();

                ApiResponse apiResponse = new ApiResponse(response.body());

                if (apiResponse.isResponseOK()) {

                    List<PictbookInfoEntity> repairInfoEntityList = new ArrayList<>();

                    // A null or empty data array leaves the temporary list empty, which then
                    // empties the grid and shows the not-found message.
                    JSONArray data = apiResponse.getDataArray("data");

                    if (data != null && data.length() > 0) {

                        for (int i = 0; i < data.length(); i++) {

                            JSONObject item = data.optJSONObject(i);

                            PictbookInfoEntity repairInfoEntity = new PictbookInfoEntity();
                            repairInfoEntity.setId(item.optInt("id"));
                            repairInfoEntity.setName(item.optString("name"));
                            repairInfoEntity.setImageurl(item.optString("imgurl"));
                            // Missing fields fall back to the opt* defaults: 0 for id, an empty
                            // string for name and imgurl, and false for ishorscreen.
                            repairInfoEntity.setIshorscreen(item.optBoolean("ishorscreen", false));

                            repairInfoEntityList.add(repairInfoEntity);
                        }
                    }

                    // The old results are replaced only after the new ones are fully parsed; on a
                    // non-OK response or a network error this block doesn't run, so the previous
                    // results stay on screen beside the not-found text.
                    mPictBookEntityList.clear();
                    mPictBookEntityList.addAll(repairInfoEntityList);
                    mReadPictBookListAdapter.notifyDataSetChanged();

                    if (mPictBookEntityList.size() > 0) {

                        mPbsaTvNull.setText("");
                    } else {

                        showNull(content);
                    }
                } else {

                    showNull(content);
                }
            }

            @Override
            public void onError(Response<String> response) {

                super.onError(response);

                PictbookSearchActivity.this.hideProgressDialog();

                showNull(content);
            }
        });
    }

    private int[] getImageSize() {

        // Subtracts 54 dp from element 0 of getWindowPixel and splits the rest over three columns,
        // then sets height to 29/25 of width. For example, if element 0 is 1080 and dp2Px(54) is
        // 162, size = 918 / 3 = 306, and height = (int) 354.96 = 354.
        float size = (CommUtil.getWindowPixel(this)[0] - CommUtil.dp2Px(this, 54.0f)) / 3.0f;
        int width = (int) size;
        int height = (int) (size * 29 / 25.0f);

        return new int[]{width, height};
    }
}
