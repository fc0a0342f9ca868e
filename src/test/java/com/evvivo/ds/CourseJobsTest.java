/*
 * Checks the courses tab and the course-detail screen against the seeded API: row texts, the
 * intent each tap starts, closing on an unknown course, and collapsing and expanding a chapter.
 */
package com.evvivo.ds;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvivo.ds.app.MainActivity;
import com.evvivo.ds.app.VideoPlayerActivity;
import com.evvivo.ds.app.ZLDetailActivity;
import com.evvivo.ds.beans.CircleCourseSections;
import com.evvivo.ds.beans.Details;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The circle's courses and a course's sections. */
public class CourseJobsTest extends AppTestBase {

    /**
     * Rows get view holders only once laid out, so the list is measured and laid out 20000 px
     * tall, enough to bind every row; it is called again after each data change.
     */
    private static RecyclerView list(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // Throws a NullPointerException when the position has no bound row.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void coursesListAndOpenDetail() {
        loginMaster();
        MainActivity main = start(MainActivity.class);
        // The xx tab shows Home_ZLFragment, whose list fills in the background.
        click(main, R.id.xx);
        View courses = main.getSupportFragmentManager().findFragmentByTag("Home_ZLFragment").getView();
        RecyclerView list = courses.findViewById(R.id.recyclerView);
        // Two seeded courses; the first is finished and the second is not, as the labels below
        // check.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals("基础入门", text(list, 0, R.id.titleTxv));
        assertEquals("128人学习", text(list, 0, R.id.subTitleTxv));
        assertEquals("已完结", text(list, 0, R.id.finishTxv));
        assertEquals("更新中", text(list, 1, R.id.finishTxv));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tapped row's course code travels as the ID extra.
        Intent detail = nextStarted(main);
        assertEquals(ZLDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("K001", detail.getStringExtra("ID"));
    }

    @Test
    public void courseDetailListsSectionsAndPlaysVideo() {
        loginMaster();
        ZLDetailActivity detail = start(ZLDetailActivity.class, new Intent().putExtra("ID", "K001"));
        // Seven rows: chapter one's header and three children, then chapter two's header and two
        // children.
        waitFor(() -> list(detail).getAdapter().getItemCount() == 7);
        RecyclerView list = list(detail);
        assertEquals("第一章 入门", text(list, 0, R.id.nameTxv));
        assertEquals("2. 课程讲义", text(list, 2, R.id.name1Txv));
        assertEquals("文档", text(list, 2, R.id.typeTxv));
        assertEquals("视频", text(list, 3, R.id.typeTxv));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // A document row starts nothing; the video row opens the player.
        assertEquals(null, nextStarted(detail));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent play = nextStarted(detail);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("第一课", play.getStringExtra("TITLE"));
        // Only the file path at the end is checked, not the address before it.
        assertTrue(play.getStringExtra("URL").endsWith("/files/k1c2.mp4"));

        ZLDetailActivity missing = start(ZLDetailActivity.class, new Intent().putExtra("ID", "K999"));
        // An unknown course makes the screen close itself with a toast.
        waitFor(() -> missing.isFinishing());
        assertEquals("请求详情数据失败！", toast());
    }

    @Test
    public void sectionHeaderCollapsesAndExpandsRenumbered() {
        loginMaster();
        ZLDetailActivity detail = start(ZLDetailActivity.class, new Intent().putExtra("ID", "K001"));
        waitFor(() -> list(detail).getAdapter().getItemCount() == 7);
        // Tapping a chapter header hides its children: 7 rows become 4, and chapter two's header
        // moves up to row 1.
        list(detail).findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView list = list(detail);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("第二章 练习", text(list, 1, R.id.nameTxv));
        // Numbering restarts in each chapter.
        assertEquals("1. 练习讲解", text(list, 2, R.id.name1Txv));

        // A hidden child's stored index is set to 9; after expanding, the row still reads 1., so
        // the number comes from the row's place, not from index.
        CircleCourseSections first = (CircleCourseSections) ((com.evvivo.ds.adapts.KC_MLListAdapt) list.getAdapter()).getItem(0);
        ((Details) first.getAllChildren().get(0)).setIndex(9);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list = list(detail);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("1. 认识课程", text(list, 1, R.id.name1Txv));
        assertEquals("第二章 练习", text(list, 4, R.id.nameTxv));
    }
}
