/*
 * Drives the order comment screen under Robolectric, opened from the order list and from the order
 * detail, and then reads the shop's web comment page to see what was posted. Each intent goes
 * through a Parcel before the screen is built, so extras are rebuilt the way a device would
 * deliver them. MediaScanner answers the provider call made for a camera's output file, which lets
 * a captured photo be attached. The photo test sends once with no session and again after logging
 * in, then counts upload paths in the posted comment.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.TestShop.fetchOrder;
import static com.lorbefen.mall.TestShop.texts;
import static com.lorbefen.mall.TestShop.unpaidOrder;
import static com.lorbefen.mall.TestShop.withText;
import static com.lorbefen.mall.activity.OrdersFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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

import com.brilelia.lib.business.user.MKUserCenter;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.TestShop.Result;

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
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import shopstub.ShopServer;

/** Commenting an order's items, with photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OrdersCommentTest {

    /** The intent as the system delivers it: its extras go through a Parcel. */
    private static Intent delivered(Intent sent) {
        // Writing the whole intent and reading it back makes its extras come out of their CREATORs
        // as new objects, not the same instances the test built.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, createFromParcel would read from the end of the
        // written data.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return intent;
    }

    /**
     * setup() runs the lifecycle up to visible; the wait then needs more than one child because
     * send() takes the send button from the last child, so at least one item row must come before
     * it.
     */
    private static OrderCommentActivity open(Intent sent) {
        OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class, delivered(sent)).setup().get();
        ListView rows = comment.findViewById(R.id.listView);
        TestShop.idleUntil(() -> rows.getChildCount() > 1);
        return comment;
    }

    /**
     * getChildAt counts attached children, so position matches the adapter position only while the
     * list sits at its top.
     */
    private static View item(OrderCommentActivity comment, int position) {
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

        // @formatter:off
        @Override public boolean onCreate() { return true; }
        /**
         * Only call() is served; queries get a null cursor and writes change nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        // @formatter:on
    }

    @Test
    public void commentEachItemFromTheList() throws Exception {
        // 满199减20 gives the order a discount line, which travels inside the order extra
        String uid = to(50, unpaidOrder(user(4), "i01-1", "i20-1"));
        // The screen opens on tab 4, and tab() waits until that tab holds exactly one order, the
        // one moved to status 50.
        MyOrderActivity orders = myOrders("4");
        row(tab(orders, 4, 1), 0).findViewById(R.id.btn_right).performClick();

        OrderCommentActivity comment = open(shadowOf(orders).getNextStartedActivity());
        // The list must show both item names and the 199.00 goods amount of the two items.
        assertTrue(texts(comment.findViewById(R.id.listView)).containsAll(List.of("无线蓝牙耳机", "燕麦片", "￥199.00")));
        send(comment);
        // A send with every text left empty is refused with this toast and the screen stays open.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) item(comment, 0).findViewById(R.id.comment_content)).setText("音质很好");
        ((EditText) item(comment, 1).findViewById(R.id.comment_content)).setText("一般 " + uid);
        ((RadioButton) item(comment, 1).findViewById(R.id.score_bad)).performClick();
        // The uid is added to the second comment so it can be found on an item page that may
        // already hold comments from earlier runs.
        send(comment);
        TestShop.idleUntil(comment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // Once the comments are sent, the order's status is 60.
        assertEquals(60, fetchOrder(uid).getOrder_status());
        assertTrue(commentPage("i01").contains("<p>音质很好</p>"));
        // score_bad on item 1 shows as a single ★ just before that comment's paragraph.
        assertTrue(commentPage("i20").contains("</b> ★<p>一般 " + uid + "</p>"));
    }

    @Test
    public void aCameraPhotoIsUploadedOnceEvenWhenSendingIsRetried() throws Exception {
        // Opened from the detail's right button this time; the order has been moved to status 50
        // first.
        String uid = to(50, unpaidOrder(user(4), "i05-1"));
        OrderDetailActivity detail = detail(uid);
        detail.findViewById(R.id.btn_right_detail).performClick();
        OrderCommentActivity comment = open(shadowOf(detail).getNextStartedActivity());

        // The provider is registered under MediaStore.AUTHORITY before the photo is taken, so the
        // call made for the captured file reaches MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        withText(item(comment, 0), "添加图片").performClick();
        ShadowActivity.IntentForResult camera = shadowOf(comment).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The screen picked this output file itself; the test then plays the camera app by writing
        // a 1600x1200 JPEG at quality 90 to its path.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) { // what the camera app writes
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the screen has to find the photo through the
        // output Uri it chose.
        shadowOf(comment).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Waits until the first child of comment_photos is an ImageView, which means the thumbnail
        // is in place before the text is typed.
        TestShop.idleUntil(() -> ((LinearLayout) item(comment, 0).findViewById(R.id.comment_photos)).getChildAt(0) instanceof ImageView);

        ((EditText) item(comment, 0).findViewById(R.id.comment_content)).setText("好用 " + uid);
        MKUserCenter.clearToken(); // the session has run out: sending fails, the user logs in again and retries
        send(comment);
        // The first send fails for lack of a token, and the screen is expected to keep the photo
        // it already has.
        TestShop.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        Result login = new Result();
        // Logs in again with the phone of the last user() and waits for the answer before sending
        // again.
        MKUserCenter.login(phone, "123456", 1, login);
        login.await();
        send(comment);
        // A dialog is already showing right after the click, before the send has finished.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestShop.idleUntil(comment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        String page = commentPage("i05");
        // Cuts the page from this comment's text up to the next </div>, so other comments' photos
        // are not counted.
        String shown = page.substring(page.indexOf("好用 " + uid));
        shown = shown.substring(0, shown.indexOf("</div>"));
        // split with limit -1 keeps trailing empty parts, so n occurrences give n+1 parts;
        // "x/upload/y" gives 2 parts, which is one upload path.
        assertEquals(shown, 1, shown.split("/upload/", -1).length - 1);
    }

    /** The goods' comment page of the shop's web host, as DetailActivity shows it. */
    private static String commentPage(String itemUid) throws Exception {
        // startOnce() gives the stub's base URL; the whole page is read as UTF-8, and
        // try-with-resources closes the stream.
        try (InputStream in = new URL(ShopServer.startOnce() + "/detail.html?type=comment&item_uid=" + itemUid).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
