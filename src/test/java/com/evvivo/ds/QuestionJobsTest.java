/*
 * Covers the question list, replying, the picture viewer and picture loading against the test
 * server. Paging is driven by calling the refresh layout's stored listeners through reflection
 * instead of dragging. Rows are reached by laying a list out in a tall fixed box and taking a view
 * holder. Pictures are checked by drawing an ImageView's drawable and reading its centre pixel.
 */
package com.evvivo.ds;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvivo.ds.adapts.DSQ_TWListAdapt;
import com.evvivo.ds.app.ImagePageActivity;
import com.evvivo.ds.app.MainActivity;
import com.evvivo.ds.beans.DSQ_TWBean;
import com.evvivo.ds.biz.InfoBiz;
import com.evvivo.ds.biz.TWBiz;
import com.evvivo.ds.player.utils.AudioPlayer;
import com.evvivo.ds.utils.BitmapHelp;
import com.evvivo.ds.utils.BitmapListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Questions, answering, the image viewer; and the pictures that the data names. */
public class QuestionJobsTest extends AppTestBase {

    /**
     * Tests poll this count to know when a page fetched in the background has been applied.
     */
    private static int rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        return list.getAdapter().getItemCount();
    }

    /**
     * The 20000 pixel height lets holders exist for rows far down; a position outside the laid-out
     * range gives a null holder and a NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads a private field of the refresh layout; a reflection failure becomes an AssertionError
     * so the test fails without callers declaring checked exceptions.
     */
    private static Object field(SmartRefreshLayout refresh, String name) {
        try {
            java.lang.reflect.Field field = SmartRefreshLayout.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(refresh);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What a pull up (load more) or down (refresh) calls. */
    private static void pull(SmartRefreshLayout refresh, String listener) {
        // A value holding a load-more listener gets onLoadMore; any other value is cast to a
        // refresh listener.
        Object call = field(refresh, listener);
        if (call instanceof com.scwang.smart.refresh.layout.listener.OnLoadMoreListener) {
            ((com.scwang.smart.refresh.layout.listener.OnLoadMoreListener) call).onLoadMore(refresh);
        } else {
            ((com.scwang.smart.refresh.layout.listener.OnRefreshListener) call).onRefresh(refresh);
        }
    }

    @Test
    public void questionsListPageByPage() {
        loginMaster();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> rows(main) == 20);
        SmartRefreshLayout refresh = main.findViewById(R.id.smartRefreshLay);
        assertTrue(field(refresh, "mEnableLoadMore").equals(true));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The top row recorded here lets the later check prove that appending a page keeps the
        // reader's place.
        list.scrollToPosition(19);
        idleFor(100);
        int shown = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(shown > 0);
        pull(refresh, "mLoadMoreListener");
        waitFor(() -> rows(main) == 40);
        idleFor(1000);
        assertEquals(shown, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        // The third page brings the last 5 rows, 20 + 20 + 5 = 45; load more then switches off and
        // a further pull adds nothing.
        pull(refresh, "mLoadMoreListener");
        waitFor(() -> rows(main) == 45);
        assertTrue(field(refresh, "mEnableLoadMore").equals(false));
        pull(refresh, "mLoadMoreListener");
        idleFor(500);
        assertEquals(45, rows(main));
        assertFalse(visible(main, R.id.emptyView));

        // Refreshing reloads page one, which must replace the six answered rows rather than append
        // to them.
        click(main, R.id.yhfCB);
        waitFor(() -> rows(main) == 6);
        pull(refresh, "mRefreshListener");
        waitFor(() -> rows(main) == 6);
    }

    @Test
    public void answerMovesQuestionToAnswered() {
        loginMaster();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> rows(main) == 20);
        // Tapping an unanswered row opens the reply dialog; confirm sends the typed text.
        row(main.findViewById(R.id.recyclerView), 0).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_message)).setText("先复习例题");
        input.findViewById(R.id.confrim_btn).performClick();
        waitFor(() -> "回复成功！".equals(toast()));

        ((RadioButton) main.findViewById(R.id.yhfCB)).performClick();
        // The answered list grows to 7 and the new answer is last, at position 6.
        waitFor(() -> rows(main) == 7);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        TextView reply = row(list, 6).findViewById(R.id.replyMsgTxv);
        assertTrue(reply.getText().toString().endsWith("先复习例题"));

        // An answered question takes no answer; without the login token the server refuses.
        row(list, 0).performClick();
        assertFalse(ShadowDialog.getLatestDialog() != input && ShadowDialog.getLatestDialog().isShowing());
        ((RadioButton) main.findViewById(R.id.whfCB)).performClick();
        waitFor(() -> rows(main) == 20);
        // With an empty token the server rejects the reply, shown by the failure toast.
        InfoBiz.INSTANCE.setToken("");
        row(list, 0).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.confrim_btn).performClick();
        waitFor(() -> "回复失败！".equals(toast()));
    }

    @Test
    public void questionRowsShowPicturesVideoAndReplies() {
        loginMaster();
        MainActivity main = start(MainActivity.class);
        // Builds an adapter straight from the data: page 3 of the unanswered list holds rows 41 to
        // 45, so positions 0 to 4 come from it and 5 onward from answered page 1.
        ArrayList<DSQ_TWBean> beans = new ArrayList<>(TWBiz.INSTANCE.getDSQ_TWList("C001", "0", "3", "20").getList());
        beans.addAll(TWBiz.INSTANCE.getDSQ_TWList("C001", "1", "1", "20").getList());
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(new DSQ_TWListAdapt(main, beans));
        assertEquals("Q003", beans.get(2).getBizCode());

        // Five pictures show the second picture row, hide the third, and make the sixth slot
        // invisible rather than gone so it keeps its space.
        View pictures = row(list, 2);
        assertTrue(pictures.findViewById(R.id.imgLay2).getVisibility() == View.VISIBLE);
        assertTrue(pictures.findViewById(R.id.imgLay3).getVisibility() == View.GONE);
        assertEquals(View.INVISIBLE, pictures.findViewById(R.id.img06).getVisibility());
        // The second picture opens the viewer at zero-based index 1 with all five URLs.
        pictures.findViewById(R.id.img02).performClick();
        Intent viewer = nextStarted(main);
        assertEquals(1, viewer.getIntExtra("INDEX", -1));
        assertEquals(5, viewer.getStringArrayListExtra("LIST").size());

        // Row 0 has a video and no reply; tapping play swaps the play button for a progress bar.
        View video = row(list, 0);
        assertEquals(View.VISIBLE, video.findViewById(R.id.playLay).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.imgLay).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.replyLay).getVisibility());
        video.findViewById(R.id.playItemView).performClick();
        assertEquals(View.GONE, video.findViewById(R.id.playItemView).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.progressBar).getVisibility());

        View voice = row(list, 5);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.voiceLay).getVisibility());
        assertEquals("语音 1'15''", ((TextView) voice.findViewById(R.id.voiceLengthTxv)).getText().toString());
        // The clip is fetched by answer id; registering 75000 ms lets the shadow MediaPlayer play
        // it, and 75 s matches the shown 1'15''.
        String clip = api.base() + "v1/audioPlay?answerId=6";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(clip), null), new ShadowMediaPlayer.MediaInfo(75000, 10));
        voice.findViewById(R.id.audioPlayView).performClick();
        idleFor(100);
        assertTrue(AudioPlayer.Companion.getINSTANCE().getMMediaPlayer().isPlaying());
        View text = row(list, 6);
        assertEquals(View.GONE, text.findViewById(R.id.voiceLay).getVisibility());
        assertTrue(((TextView) text.findViewById(R.id.replyMsgTxv)).getText().toString().startsWith("老师回复："));
    }

    @Test
    public void imageViewerOpensAtIndexAndTapCloses() {
        // Three pages opened at index 2; a tap through the photo view's tap listener closes the
        // viewer.
        Intent intent = new Intent().putStringArrayListExtra("LIST", new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png")))
                .putExtra("INDEX", 2);
        ImagePageActivity viewer = start(ImagePageActivity.class, intent);
        RecyclerView pages = viewer.findViewById(R.id.recycleView);
        assertEquals(3, pages.getAdapter().getItemCount());
        View page = row(pages, 2);
        ((uk.co.senab.photoview.PhotoView) page).getOnViewTapListener().onViewTap(page, 1f, 1f);
        assertTrue(viewer.isFinishing());

        // After a swipe away and back, a real tap on the shown page still closes the viewer.
        intent.putStringArrayListExtra("LIST", new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png", "d.png")));
        ImagePageActivity swiped = start(ImagePageActivity.class, intent);
        RecyclerView swipedPages = swiped.findViewById(R.id.recycleView);
        row(swipedPages, 2);
        swipedPages.scrollToPosition(0);
        row(swipedPages, 0);
        swipedPages.scrollToPosition(2);
        View shown = row(swipedPages, 2);
        // A real down and up 50 ms apart pass through touch handling; the idle outlasts the
        // double-tap timeout because a single tap is confirmed only once no second tap can follow.
        long now = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0));
        idleFor(ViewConfiguration.getDoubleTapTimeout() + 100);
        assertTrue(swiped.isFinishing());

        ImagePageActivity empty = start(ImagePageActivity.class, new Intent());
        assertTrue(empty.isFinishing());
        assertEquals("数据错误！", toast());
    }

    /** The colour in the middle of what the view shows. */
    private static int colour(ImageView view) {
        // Sizes below 1, such as the -1 of a drawable without an intrinsic size, are raised to 1;
        // alpha is masked off, so a 100 by 60 picture yields the RGB at (50, 30).
        Drawable drawable = view.getDrawable();
        int width = Math.max(drawable.getIntrinsicWidth(), 1), height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(width / 2, height / 2) & 0xFFFFFF;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesLoadFromTheServer() {
        // Native graphics lets pictures fetched from the server decode into real pixels that
        // colour can read.
        loginMaster();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> rows(main) == 20);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        ImageView icon = row(list, 0).findViewById(R.id.headImg);
        // Each wait polls until the centre colour equals the one expected for that picture,
        // proving the loader fetched and set it.
        waitFor(() -> colour(icon) == 0x388E3C);
        List<String> failed = new ArrayList<>();
        // A missing file must report its URL once through onError.
        BitmapHelp.INSTANCE.loadingImage(main, api.base() + "files/none.png", new BitmapListener() {
            @Override
            public void onError(String url) {
                failed.add(url);
            }
        });
        waitFor(() -> failed.size() == 1);
        SmartRefreshLayout refresh = main.findViewById(R.id.smartRefreshLay);
        // Two pulls bring all 45 rows so the picture row at position 42 exists.
        pull(refresh, "mLoadMoreListener");
        waitFor(() -> rows(main) == 40);
        pull(refresh, "mLoadMoreListener");
        waitFor(() -> rows(main) == 45);
        View pictures = row(list, 42);
        ImageView first = pictures.findViewById(R.id.img01), fifth = pictures.findViewById(R.id.img05);
        waitFor(() -> colour(first) == 0xE91E63 && colour(fifth) == 0x3F51B5);

        pictures.findViewById(R.id.img02).performClick();
        // The viewer is built from the intent the row sent, so it opens at the tapped picture.
        ImagePageActivity viewer = start(ImagePageActivity.class, nextStarted(main));
        ImageView shown = (ImageView) row(viewer.findViewById(R.id.recycleView), 1);
        waitFor(() -> colour(shown) == 0x03A9F4);

        click(main, R.id.xx);
        // The course list sits in the fragment tagged Home_ZLFragment; its second poster and then
        // the profile photo are checked the same way.
        RecyclerView courses = main.getSupportFragmentManager().findFragmentByTag("Home_ZLFragment").getView().findViewById(R.id.recyclerView);
        waitFor(() -> courses.getAdapter().getItemCount() == 2);
        ImageView poster = row(courses, 1).findViewById(R.id.img);
        waitFor(() -> colour(poster) == 0x880E4F);
        click(main, R.id.wd);
        ImageView photo = main.findViewById(R.id.iv_photo);
        waitFor(() -> colour(photo) == 0x1E63C8);
    }
}
