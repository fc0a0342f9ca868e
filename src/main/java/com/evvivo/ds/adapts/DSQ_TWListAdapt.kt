/*
 * Binds question posts into a RecyclerView list. Each row shows the student's name, avatar,
 * relative time and text, then either a single video player or a grid of up to nine images, chosen
 * by the first attached file, and finally an optional teacher reply as text or voice. Rows are
 * recycled, so bindView resets every media view before filling it. The attach and detach hooks
 * release the row's player so playback from an earlier item does not carry over. Tapping a
 * thumbnail opens ImagePageActivity with the whole path list and the tapped index.
 */
package com.evvivo.ds.adapts

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evvivo.ds.R
import com.evvivo.ds.base.getTimeStr
import com.evvivo.ds.base.isPic
import com.evvivo.ds.base.isVideo
import com.evvivo.ds.base.toTimeMiles
import com.evvivo.ds.base.MyApp
import com.evvivo.ds.base.BaseActivity
import com.evvivo.ds.beans.DSQ_TWBean
import com.evvivo.ds.app.ImagePageActivity
import com.evvivo.ds.player.PlayerModel
import com.evvivo.ds.utils.BitmapHelp
import androidx.lifecycle.ViewModelProviders
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.dsq_tw_list_item.view.*

class DSQ_TWListAdapt(
    val activity: Activity,
    list: ArrayList<DSQ_TWBean>
) : BaseRecycleAdapt<DSQ_TWBean>(list) {

    override fun createItem(parent: ViewGroup, viewType: Int): View =
        LayoutInflater.from(parent.context).inflate(R.layout.dsq_tw_list_item, parent, false)

    @SuppressLint("SetTextI18n")
    override fun bindView(position: Int, holder: LayoutContainer, record: DSQ_TWBean) {
        with(holder.containerView!!) {
            nameTxv.text = record.studentName
            // createTime is parsed with the given pattern into milliseconds before getTimeStr
            // formats it for display.
            timeTxv.text =
                getTimeStr(toTimeMiles(record.createTime, "yyyy-MM-dd HH:mm:ss"))
            contentTxv.text = record.questionsContent

            // The default avatar is set first so a recycled row never shows the previous student's
            // picture while the new one loads.
            headImg.setImageResource(R.drawable.default_head_img)
            BitmapHelp.displayImage(record.studentIcon, headImg, R.drawable.default_head_img, true)

            // Stops any video left from the row's previous item and hides both media areas; they
            // are reopened only when this record has files.
            playGroupView.release()
            imgLay.visibility = View.GONE
            playLay.visibility = View.GONE
            record.resStoreFiles?.let { list ->
                if (list.isNotEmpty()) {
                    // Only the first file decides the media type: if it is a video the row shows
                    // the player, otherwise the image grid is considered.
                    if (list.first().fileStorePath?.let { isVideo(it) } == true) {
                        playLay.visibility = View.VISIBLE
                        playLay.layoutParams?.let {
                            // Player height keeps a 16:9 ratio over the screen width minus a 30dp
                            // margin; e.g. a 1080 px width and a 90 px margin give 990 * 9 / 16 =
                            // 556 px, with integer division dropping the fraction.
                            it.height = (MyApp.screenWidth - playLay.resources.getDimensionPixelOffset(R.dimen.dp_30)) * 9 / 16
                        }
                        playItemView.visibility = View.VISIBLE
                        list.firstOrNull()?.let {
                            it.fileStorePath?.let { url ->
                                playGroupView.setPlayUrl(url)
                                // The same video URL is passed to displayImage so playItemView
                                // shows a cover until playback starts.
                                BitmapHelp.displayImage(url, playItemView)
                            }
                        }
                        // The cast requires the row's context to be a BaseActivity; the shared
                        // PlayerModel stops whatever is playing elsewhere before this row hides
                        // its cover and starts.
                        playItemView.setOnClickListener { v ->
                            ViewModelProviders.of(playItemView.context as BaseActivity).get(PlayerModel::class.java)
                                .releasePlay()
                            v.visibility = View.GONE
                            playGroupView.startPlay()
                        }
                    } else {
                        if (list.first().fileStorePath?.let { isPic(it) } == true) {
                            imgLay.visibility = View.VISIBLE
                            // Every non-null path is collected, not just the first, so all files
                            // of the post feed both the grid and the pager.
                            val imgs = ArrayList<String>()
                            for (s in list) {
                                s.fileStorePath?.let { imgs.add(it) }
                            }
                            val views = arrayOf(
                                    img01,
                                    img02,
                                    img03,
                                    img04,
                                    img05,
                                    img06,
                                    img07,
                                    img08,
                                    img09
                            )
                            if (imgs.isNotEmpty()) {
                                imgLay1.visibility = View.VISIBLE
                                // Rows open in groups of three: 1-3 images show one row, 4-6 show
                                // two rows, and 7 or more show all three; e.g. 5 images show rows
                                // one and two.
                                if (imgs.size < 4) {
                                    imgLay2.visibility = View.GONE
                                    imgLay3.visibility = View.GONE
                                } else if (imgs.size < 7) {
                                    imgLay2.visibility = View.VISIBLE
                                    imgLay3.visibility = View.GONE
                                } else {
                                    imgLay2.visibility = View.VISIBLE
                                    imgLay3.visibility = View.VISIBLE
                                }
                                views.forEach {
                                    // Each cell is cleared to a transparent drawable and made
                                    // INVISIBLE rather than GONE, so unused cells keep their space
                                    // and the grid stays aligned.
                                    it.setImageDrawable(ColorDrawable(0x00))
                                    it.visibility = View.INVISIBLE
                                    // indexOf finds the tapped cell's slot, which equals the
                                    // image's position in imgs because image i is loaded into
                                    // views[i].
                                    it.setOnClickListener { v ->
                                        v.context.startActivity(
                                                Intent(v.context, ImagePageActivity::class.java)
                                                        .putExtra("LIST", imgs)
                                                        .putExtra("INDEX", views.indexOf(v))
                                        )
                                    }
                                }
                                imgs.forEachIndexed { index, s ->
                                    if (index < views.size) {
                                        BitmapHelp.displayImage(s, views[index], R.drawable.empty_img)
                                        views[index].visibility = View.VISIBLE
                                    }
                                }
                            } else {
                                imgLay1.visibility = View.GONE
                                imgLay2.visibility = View.GONE
                                imgLay3.visibility = View.GONE
                            }
                        }
                    }
                }
            }
            //回复评论
            val reply = record.bizCircleAnswers
            // A reply is shown only when it exists with an id above zero; answerType 0 shows the
            // text and 1 shows the voice player.
            if ((reply?.id ?: 0) > 0) {
                replyLay.visibility = View.VISIBLE
                if (reply!!.answerType == 0) {
                    replyMsgTxv.visibility = View.VISIBLE
                    voiceLay.visibility = View.GONE
                    // Html.fromHtml renders the grey label prefix; a null answer content becomes
                    // an empty string.
                    replyMsgTxv.text = Html.fromHtml("<font color=\"#a2a2a2\">老师回复：</font>${reply.answerContent?:""}")
                } else if (reply.answerType == 1) {
                    replyMsgTxv.visibility = View.GONE
                    voiceLay.visibility = View.VISIBLE
                    // The reply id, as a string, and its duration identify the clip for the voice
                    // view.
                    audioPlayView.setVoiceData("${reply.id}", reply.duration)
                }
            } else {
                replyLay.visibility = View.GONE
            }
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Releasing on attach as well as on detach means a row entering the window never carries a
        // running player, even when it is reused without a fresh bind.
        holder.containerView.playGroupView?.release()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        holder.containerView.playGroupView?.release()
        super.onViewDetachedFromWindow(holder)
    }

    // Set through setVoteCall; null until then.
    private var voteCall: ((DSQ_TWBean, Int) -> Unit)? = null

    fun setVoteCall(call: ((DSQ_TWBean, Int) -> Unit)) {
        voteCall = call
    }
}
