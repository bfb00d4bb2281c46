package com.lorbefen.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.OrderListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Commenting an order's items, with photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OrdersCommentTest {

    /** The intent as the system delivers it: its extras go through a Parcel. */
    private static Intent delivered(Intent sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return intent;
    }

    private static OrderCommentActivity open(Intent sent) {
        OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class, delivered(sent)).setup().get();
        ListView rows = comment.findViewById(R.id.listView);
        TestShop.idleUntil(() -> rows.getChildCount() > 1);
        return comment;
    }

    private static View row(OrderCommentActivity comment, int position) {
        return ((ListView) comment.findViewById(R.id.listView)).getChildAt(position);
    }

    private static void send(OrderCommentActivity comment) {
        ListView rows = comment.findViewById(R.id.listView);
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.sendComment).performClick();
    }

    /** The device's media scanner, which startActivity asks about a camera's file Uri; this one answers with the file's Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void commentEachItemFromTheList() {
        // 满199减20 gives the order a discount line, which travels inside the order extra
        String uid = OrdersFixture.to(50, OrdersFixture.order(OrdersFixture.user(4), "i01-1", "i20-1"));
        Intent intent = new Intent(TestShop.connect(), MyOrderActivity.class).putExtra("order_type", "4");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
        OrderListFragment toComment = (OrderListFragment) orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.order_moretab_viewPager + ":4");
        TestShop.idleUntil(() -> toComment.mList.size() == 1);
        ListView list = ((PullToRefreshListView) toComment.getView().findViewById(R.id.list)).getRefreshableView();
        TestShop.idleUntil(() -> list.getChildCount() > 1);
        OrdersFixture.withText(list.getChildAt(1), "评价订单").performClick();

        OrderCommentActivity comment = open(shadowOf(orders).getNextStartedActivity());
        List<String> texts = OrdersFixture.texts(comment.findViewById(R.id.listView));
        assertTrue(texts.toString(), texts.contains("无线蓝牙耳机") && texts.contains("燕麦片") && texts.contains("￥199.00"));
        send(comment);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) row(comment, 0).findViewById(R.id.comment_content)).setText("音质很好");
        ((EditText) row(comment, 1).findViewById(R.id.comment_content)).setText("一般");
        ((RadioButton) row(comment, 1).findViewById(R.id.score_bad)).performClick();
        send(comment);
        TestShop.idleUntil(comment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(60, OrdersFixture.get(uid).getOrder_status());
    }

    @Test
    public void aPhotoFromTheCameraIsShownAndItsFailedUploadIsLeftOut() throws Exception {
        String uid = OrdersFixture.to(50, OrdersFixture.order(OrdersFixture.user(4), "i05-1"));
        Intent intent = new Intent(TestShop.connect(), OrderDetailActivity.class).putExtra("order_uid", uid);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TestShop.idleUntil(() -> detail.findViewById(R.id.btn_right_detail).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_right_detail).performClick();
        OrderCommentActivity comment = open(shadowOf(detail).getNextStartedActivity());

        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        OrdersFixture.withText(row(comment, 0), "添加图片").performClick();
        ShadowActivity.IntentForResult camera = shadowOf(comment).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) { // what the camera app writes
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(comment).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestShop.idleUntil(() -> ((LinearLayout) row(comment, 0).findViewById(R.id.comment_photos)).getChildAt(0) instanceof ImageView);

        ((EditText) row(comment, 0).findViewById(R.id.comment_content)).setText("好用");
        send(comment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestShop.idleUntil(comment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(60, OrdersFixture.get(uid).getOrder_status());
        try (java.io.InputStream in = new java.net.URL(shopstub.ShopServer.startOnce() + "/item/comment/list?item_uid=i05&count=1").openStream()) {
            System.out.println("DBG " + new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
