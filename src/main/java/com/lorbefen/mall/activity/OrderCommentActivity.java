/*
 * Lets the user write one comment for each item of the order passed as the "order" extra, attach
 * camera photos to it, and submit everything. preComment builds one MKOrderComment per order item
 * and gives the list to CommentAdapter. On send, every comment must have content. Each stored
 * photo path is then uploaded by its own UpLoadPhotoTask, and each finished or cancelled upload
 * calls checkTasks. When every task that was not cancelled has finished, the comments go to
 * MKOrderCenter.addOrderComment. Photos come from the camera into a file picked by
 * CommentPhotoHelper, and SaveHandler then caches a thumbnail and refreshes the list.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ListView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.comment.MKOrderComment;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.uikit.component.UpLoadPhotoProgressDialog;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.CommentAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.task.UpLoadPhotoTask;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.CommentPhotoHelper;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.UIUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCommentActivity extends BaseFragmentActivity {

    @ViewInject(R.id.listView)
    private ListView listView;
    private CommentAdapter adapter;
    private MKOrder order;
    private List<MKOrderComment> comments = new ArrayList<>();
    /**
     * The uploads of the current send round; cancelAllTask empties it.
     */
    private List<UpLoadPhotoTask> tasks = new ArrayList<>();
    private UpLoadPhotoProgressDialog dialog;
    /**
     * Becomes true once a round starts at least one upload. While it is true, pressing send only
     * shows the progress dialog again instead of starting a new round.
     */
    private boolean isPostImg = false;
    /**
     * {0} is the number of finished uploads and {1} the number still expected, that is, all tasks
     * minus the cancelled ones.
     */
    String format = "照片上传中... {0}/{1}";
    /**
     * The photo slot being captured. It is kept in the saved state so that the camera result can
     * still find its file if the activity is recreated while the camera app is open.
     */
    private CommentPhotoHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment);
        InjectUtils.injectViews(OrderCommentActivity.this);
        // preComment reads this order's item list straight away, so the extra must be present.
        order = (MKOrder) getIntent().getSerializableExtra("order");
        adapter = new CommentAdapter(this);
        View view = View.inflate(this, R.layout.order_comment_footer, null);
        view.findViewById(R.id.sendComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPostImg) {
                    showDialog();
                } else {
                    if (emptyCommentContent()) {
                        UIUtil.toast(OrderCommentActivity.this, "评论内容不能为空");
                    } else {
                        // Drops any tasks left over from an earlier round before new ones are
                        // created.
                        cancelAllTask();
                        for (final MKOrderComment comment : comments) {
                            // this round uploads every photo again, so drop the last round's URLs
                            comment.getPhotoUrl().clear();
                            List<String> photoPath = comment.getPhotoPath();
                            for (String path : photoPath) {
                                UpLoadPhotoTask task = new UpLoadPhotoTask(OrderCommentActivity.this);
                                task.setListener(new UpLoadPhotoTask.onUploadListener() {
                                    @Override
                                    public void onPostExecute(JSONObject result, UpLoadPhotoTask task) {
                                        try {
                                            // Only code 10000 adds a URL. Any other code, or a
                                            // JSON error, still counts as a finished task, so the
                                            // comment is submitted without that photo.
                                            if (result.getInt("code") == 10000) {
                                                JSONObject data = result.optJSONObject("data");
                                                comment.addPhotoUrl(data.getString("url"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        checkTasks();
                                    }

                                    @Override
                                    public void onCancelled(JSONObject result, UpLoadPhotoTask task) {
                                        checkTasks();
                                    }
                                });
                                tasks.add(task);
                                task.execute(path);
                                // Set inside the loop, so a round with no photo paths leaves it
                                // false.
                                isPostImg = true;
                            }
                        }

                        // With no photos to upload, the comments are submitted at once.
                        if (tasks.size() > 0) {
                            showDialog();
                        } else {
                            sendAddOrderComment();
                        }
                    }
                }

            }
        });
        listView.addFooterView(view);
        listView.setAdapter(adapter);
        preComment();
    }

    /**
     * Stops at the first comment whose content is null or empty, scrolls the list to that row and
     * returns true. An empty list returns false.
     */
    private boolean emptyCommentContent() {
        boolean isEmpty = false;
        for(int i = 0; i < comments.size(); i++){
            MKOrderComment comment = comments.get(i);
            if(TextUtils.isEmpty(comment.getContent())){
                listView.setSelection(i);
                isEmpty = true;
                break;
            }
        }
        return isEmpty;
    }

    /**
     * Success closes the page. A failure shows the server's message and keeps the page open so the
     * user can try again. onError only hides the loading view.
     */
    void sendAddOrderComment() {
        showLoading(false);
        MKOrderCenter.addOrderComment(comments, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                UIUtil.toast(OrderCommentActivity.this, "评价成功");
                finish();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
                UIUtil.toast(OrderCommentActivity.this, baseObject.getMsg());
            }

            @Override
            public void onError() {
                hideLoading();
            }
        });
    }

    /**
     * The listener is cleared before cancel(true), so a task cancelled here never calls
     * checkTasks. This also runs after a round completes and in onDestroy, and it resets isPostImg
     * so that send starts a fresh round.
     */
    private void cancelAllTask() {
        for (UpLoadPhotoTask task : tasks) {
            if (!task.isCancelled() && !task.isFinish()) {
                task.setListener(null);
                task.cancel(true);
            }
        }
        tasks.clear();
        isPostImg = false;
    }


    /**
     * Example: 3 tasks, none cancelled and 1 finished shows "1/3" and waits. When all 3 have
     * finished, the dialog closes, the tasks are cleared and the comments are submitted.
     */
    private void checkTasks() {
        int size = tasks.size();
        int finished = 0;
        int canceled = 0;

        for (UpLoadPhotoTask task : tasks) {
            if (task.isFinish()) {
                finished++;
            }
            if (task.isCancelled()) {
                canceled++;
            }

        }
        dialog.setText(MessageFormat.format(format, finished, size - canceled));
        if (finished == size - canceled) {
            dismissDialog();
            cancelAllTask();
            sendAddOrderComment();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The dialog is created lazily and shown only while uploads exist. The checkTasks call updates
     * its text at once, and it submits immediately if every upload has already finished.
     */
    private void showDialog() {
        if (dialog == null || !dialog.isShowing()) {
            if (dialog == null) {
                dialog = new UpLoadPhotoProgressDialog(this);
            }
            if (tasks.size() > 0) {
                dialog.show();
                checkTasks();
            }
        }
    }

    /**
     * Copies the order id, item and SKU ids and the display fields, so each comment can be shown
     * and submitted without going back to the order.
     */
    private void preComment() {
        MKOrder.OrderItem[] itemList = order.getOrder_item_list();
        for (MKOrder.OrderItem item : itemList) {
            MKOrderComment comment = new MKOrderComment();
            comment.setOrder_uid(order.getOrder_uid());
            comment.setItem_uid(item.getItem_uid());
            comment.setGoodsImg(item.getIcon_url());
            comment.setGoodName(item.getItem_name());
            comment.setGoodsPrice(item.getPrice());
            comment.setSku_uid(item.getSku_uid());
            comments.add(comment);
        }
        adapter.setData(comments);
    }

    /**
     * If the requested slot already holds a photo, the first free slot from 0 to 4 is used
     * instead. For example, with slots 0 and 1 filled, a tap on slot 0 captures into slot 2. With
     * all five filled, the requested slot is kept.
     */
    public void addCommentPhoto(int itemPosition, int photoPosition) {
        MKOrderComment comment = comments.get(itemPosition);
        List<String> paths = comment.getPhotoPath();
        if(paths.contains(CommentPhotoHelper.getCommentPhotoPath(comment, photoPosition))){
            for(int i = 0; i < 5; i++){
                if(!paths.contains(CommentPhotoHelper.getCommentPhotoPath(comment,i))){
                    photoPosition = i;
                    break;
                }
            }
        }
        helper =  new CommentPhotoHelper(comment, photoPosition);
        captureImage();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(helper != null){
            outState.putSerializable("helper", helper);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        helper = (CommentPhotoHelper) savedInstanceState.getSerializable("helper");
    }

    /**
     * Request code 100 is matched in onActivityResult, and the camera writes the full image to the
     * helper's file.
     */
    void captureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri fileUri = Uri.fromFile(helper.getCommentPhotoFile()); // create a file to save the image
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name

        // start the image capture Intent
        startActivityForResult(cameraIntent, 100);
    }

    /**
     * Cancelled or failed captures are ignored. On success, the compressed photo is saved, and
     * SaveHandler is told when the save is done.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                helper.saveBitmap(helper.compressPhoto(),new SaveHandler(this,helper));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelAllTask();
    }

    /**
     * handleMessage ignores the message's contents. It builds a thumbnail (screen width minus 39
     * dp) / 4 wide; for example, (1080 − 117) / 4 = 240 px if 39 dp comes to 117 px. The thumbnail
     * is stored under the photo path.
     */
    static class SaveHandler extends Handler{
        private final OrderCommentActivity activity;
        private final CommentPhotoHelper helper;

        public SaveHandler(OrderCommentActivity activity, CommentPhotoHelper helper) {
            this.activity = activity;
            this.helper = helper;
        }

        @Override
        public void handleMessage(Message msg) {
            int width = (AndroidUtil.getScreenWidth(activity) - AndroidUtil.dpToPx(39, activity)) / 4;
            String path = helper.getCommentPhotoPath();
            activity.cache.put(path, CommentPhotoHelper.compressPhoto(path,width));
            activity.adapter.notifyDataSetChanged();
        }
    }


    /**
     * The limit is a tenth of the maximum heap in bytes, because sizeOf counts bytes. For example,
     * a 240 × 240 ARGB_8888 bitmap counts 960 × 240 = 230,400 bytes.
     */
    private LruCache<String,Bitmap> cache = new LruCache<String, Bitmap>((int)Runtime.getRuntime().maxMemory() /10){
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    public LruCache<String, Bitmap> getCache() {
        return cache;
    }
}
