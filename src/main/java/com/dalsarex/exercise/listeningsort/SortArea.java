/*
 * A FrameLayout that stacks one SortItem per SortItemInfo and lets the user drag them into a new
 * order. Items are created at construction, and a broadcast receiver waits until each item reports
 * that it has been measured; only then are the items stacked and the total height passed to the
 * listener. While an item is dragged, dealSortItemMove swaps it with its neighbour once it passes
 * a threshold, relinking the preIndex/nextIndex chain and animating the neighbour into the freed
 * slot. Near the top or bottom screen zone a delayed handler check nudges the item and asks the
 * listener to scroll. On release the item snaps to its slot and the answer array is rebuilt from
 * each item's currentIndex.
 */
package com.dalsarex.exercise.listeningsort;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalsarex.Utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary:
 * 拖拽视图
 */
public class SortArea extends FrameLayout implements View.OnTouchListener
{
    public interface Listener {
        void notifyMoved();
        void notifyScroll(float movex);
        void onVerifyViewHeightCompleted(int nHeight, int questionIndex);
    }

    /**
     * Pixels each border check moves the dragged item, clipped so its Y stays between 0 and
     * calcMaxY().
     */
    private static final int MOVE_PX = 10;
    private int screenWidth;
    private int screenHeight;

    private Context context;
    private Listener listener;
    private List<SortItem> sortItems = new ArrayList<SortItem>();

    /**
     * Heights of the top and bottom screen zones that trigger auto-scroll; these 128 px defaults
     * are replaced in the constructor by 128 dp converted to pixels.
     */
    private int mTopBorder = 128;
    private int mBottomBorder = 128;
    /**
     * The what value of border-check messages; 0 matches the what of a plain new Message(), which
     * is how the runnable's messages are sent.
     */
    private int MSG_HANDLER_BORDER = 0;

    private List<SortItemInfo> sortItemInfos;
    /**
     * answerArr[slot] holds id-1 of the item now in that slot; startAnswerArr keeps the order at
     * creation so isChanged can compare against it.
     */
    private int[] answerArr;
    private int[] startAnswerArr;
    private boolean[] sortItemVerifyFlag;  //用来记录每个视图是否已经测量

    private WaitViewVerifyReceiver receiver;


    public int partId;
    public int questionId;
    private int questionIndex;

    /**
     * The receiver is registered before init() creates the items, so it is already listening when
     * any item reports its measurement.
     */
    public SortArea(Context context, int screenWidth, int screenHeight, Listener listener,
                     List<SortItemInfo> sortItemInfos, int partId, int questionId, int questionIndex) {
        super(context);
        this.context = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.listener = listener;
        this.sortItemInfos = sortItemInfos;
        this.partId = partId;
        this.questionId = questionId;
        this.questionIndex = questionIndex;
        mTopBorder = DensityUtil.dip2px(context, 128);
        mBottomBorder = DensityUtil.dip2px(context, 128);

        registerReceiver();
        init();
    }

    /**
     * Item i is created with position i, and both answer arrays start as id-1 per position; for
     * example infos with ids 3, 1, 2 give [2, 0, 1].
     */
    private void init(){
        int len = sortItemInfos.size();
        answerArr = new int[len];
        startAnswerArr = new int[len];
        sortItemVerifyFlag = new boolean[len];
        for (int i = 0; i <sortItemInfos.size() ; i++) {
            SortItem sortItem = new SortItem(context, sortItemInfos.get(i), screenWidth, i);
            addView(sortItem);
            sortItems.add(sortItem);

            answerArr[i] = startAnswerArr[i] = sortItemInfos.get(i).id-1;
        }


    }

    /**
     * Listens on the given context for SortItem.BROADCAST_UPDATE_MEASURE; the receiver object is
     * kept so unregisterReceiver can remove it from the same context.
     */
    private void registerReceiver(){
        receiver = new WaitViewVerifyReceiver();
        context.registerReceiver(receiver, new IntentFilter(SortItem.BROADCAST_UPDATE_MEASURE));
    }

    public  void unregisterReceiver(){
        context.unregisterReceiver(receiver);
    }

    /**
     * Each broadcast names the item's creation position in the "_id" extra; a missing extra (-1)
     * or an out-of-range value is ignored. When the last flag is set, it stops listening and lays
     * the items out once.
     */
    private class WaitViewVerifyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            int itemId = intent.getIntExtra("_id", -1);
            if (itemId < 0 || itemId >= sortItemVerifyFlag.length) {
                return;
            }
            sortItemVerifyFlag[itemId] = true;
            Log.e("WaitViewVerifyReceiver", "itemId = " + itemId);

            if (isCanSortItem()){
                unregisterReceiver();
                layoutChildViews();
            }
        }
    }

    /**
     * 判断视图是否全部测量完毕，是否可以重新布局了
     * @return
     */
    private boolean isCanSortItem(){
        // Becomes false at the first item not yet measured; with no items the loop never runs and
        // the result is true.
        boolean bRet = true;

        for (int i = 0; i < sortItemVerifyFlag.length; i++) {
            if (sortItemVerifyFlag[i] == false){
                bRet = false;
                break;
            }
        }

        return bRet;
    }

    /**
     * The first pass stacks each item directly under the previous one, e.g. heights 100 and 80
     * with the first item at Y 0 give Y 0, 100, 180. The second pass hands each item its running
     * offset, the sum of the heights above it, through delayInit.
     */
    private void layoutChildViews(){
        //计算每个视图的y值
        for (int i = 1; i < sortItems.size(); i++) {
            SortItem sortItem = sortItems.get(i);
            SortItem preSortItem = sortItems.get(i-1);
            sortItem.setY(preSortItem.getY()+preSortItem.getHeight());
        }

        //重现定位
        int height = 0;
        for (int i = 0; i < sortItems.size(); i++) {
            SortItem sortItem = sortItems.get(i);
            sortItem.delayInit(this, height);
            height += sortItem.getHeight();
        }

        // The reported height is the sum of all item heights, tagged with this area's question
        // index.
        listener.onVerifyViewHeightCompleted(height, questionIndex);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event){
        // Asks the ancestors not to intercept the rest of this gesture, so a scrolling container
        // does not take over the drag.
        v.getParent().requestDisallowInterceptTouchEvent(true);

        // The touched view carries its SortItem as its tag; the cast assumes every view with this
        // listener was set up that way.
        SortItem sortItem = (SortItem) v.getTag();


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录原始位置信息
                sortItem.currentY = event.getRawY();
                // Raising the item draws it above its siblings while it passes over them.
                sortItem.bringToFront();
                sortItem.requestLayout();
                startAsyncProcBorder(sortItem, event);
                break;

            case MotionEvent.ACTION_MOVE:{
                // 获得触摸点的位置
                float screenY = event.getRawY();

                // 容器中手指滑动的距离
                float dy = screenY - sortItem.currentY;

                // Candidate Y if the whole finger movement since the last accepted event were
                // applied.
                float sortItemy = sortItem.getY() + dy;

                //防止在边界发生闪烁
                if (screenY > mTopBorder && sortItemy >= 0 &&
                        sortItemy < calcMaxY() && screenY < (screenHeight - mBottomBorder)) {
                    // Each accepted move restarts the 300 ms border timer with this event.
                    startAsyncProcBorder(sortItem, event);
                    dealSortItemMove(sortItem, dy,screenY, false);
                    // Updating currentY only on accepted moves keeps the next dy relative to where
                    // the item last moved.
                    sortItem.currentY = screenY;
                }
            }
            break;

            case MotionEvent.ACTION_UP:{
                // On release the item snaps to endY, the slot assigned by the swaps, whatever its
                // drag position was.
                sortItem.setY(sortItem.endY);
                sortItem.currentY = sortItem.endY;
                // Cancels any pending border check so nothing moves the item after release.
                mHandler.removeMessages(MSG_HANDLER_BORDER);
                // answerArr is refreshed before the listener hears of the move, so the listener
                // can read the new order.
                getAnserArr();
                listener.notifyMoved();
            }
            break;
        }

        return true;
    }

    /**
     * 300ms后开始检测边界问题   针对情况: 初始化时记录按下点初始位置y值，移动后判断是否滑动至上下边界区域
     */
    private void startAsyncProcBorder(final SortItem sortItem, MotionEvent touch){
        // One check at a time: a pending one (what 0, as posted runnables) is replaced.
        mHandler.removeMessages(MSG_HANDLER_BORDER);
        // The framework recycles the touch event after dispatch, so the check keeps a copy.
        final MotionEvent event = MotionEvent.obtain(touch);
        // After 300 ms the runnable packs the copied event's raw Y, its distance from the item's
        // currentY at that moment, and the item's position in sortItems into a message for
        // mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putFloat("y", event.getRawY());
                bundle.putFloat("dy", event.getRawY() - sortItem.currentY);
                // indexOf gives the fixed creation position in sortItems, not the item's current
                // slot.
                bundle.putInt("index", sortItems.indexOf(sortItem));
                bundle.putParcelable("event", event);
                Message msg = new Message();
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }, 300);
    }

    /**
     * Created without a Looper argument, so it runs on the thread that built the view; it unpacks
     * each border message and calls dealBorder.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HANDLER_BORDER) {
                Bundle bundle = msg.getData();
                float y = bundle.getFloat("y");
                float dy = bundle.getFloat("dy");
                MotionEvent event = bundle.getParcelable("event");
                SortItem sortItem = sortItems.get(bundle.getInt("index"));
                dealBorder(sortItem, dy, y, event);
            }
            super.handleMessage(msg);
        }
    };



    /**
     * In the top zone with no downward movement, an item that has a predecessor moves up by
     * MOVE_PX and the listener scrolls by the same amount, repeating every 300 ms while a
     * predecessor remains. The bottom zone mirrors this, moving down and clipping at calcMaxY().
     */
    private void dealBorder(SortItem sortItem, float dy, float y, MotionEvent event) {
        if (y < mTopBorder && dy <= 0) {
            if (hasPrevSortItem(sortItem)) {
                // Clipped so Y never goes below 0: at Y 6 the move is -6, landing on 0.
                float move_px = (sortItem.getY() - MOVE_PX) <= 0 ? -sortItem.getY() : -MOVE_PX;
                dealSortItemMove(sortItem, move_px, y,true);
                listener.notifyScroll(move_px);
                // Checked again because the move may have swapped the item to the first slot,
                // which ends the repeat.
                if (hasPrevSortItem(sortItem)) {
                    startAsyncProcBorder(sortItem, event);
                }
            } else {
                // The item is already first; it is nudged only while the next item's on-screen top
                // lies within one item height below the top zone.
                SortItem nextItem = sortItems.get(sortItem.nextIndex);
                Rect r = new Rect();
                nextItem.getGlobalVisibleRect(r);
                if (r.top < mTopBorder + sortItem.getHeight()) {
                    float move_px = (sortItem.getY() - MOVE_PX) <= 0 ? -sortItem.getY() : -MOVE_PX;
                    dealSortItemMove(sortItem, move_px, y,true);
                    listener.notifyScroll(move_px);
                }
            }

        } else if (y > screenHeight - mBottomBorder && dy >= 0) {
            if (hasNextSortItem(sortItem)) {
                // Clipped at the largest slot top: at Y 95 with calcMaxY() 100 the move is 5, not
                // 10.
                float move_px = (sortItem.getY() + MOVE_PX) > calcMaxY() ?
                        calcMaxY() - sortItem.getY(): MOVE_PX;
                dealSortItemMove(sortItem, move_px, y,true);
                listener.notifyScroll(move_px);
                if (hasNextSortItem(sortItem)) {
                    startAsyncProcBorder(sortItem, event);
                }
            } else {
                // The item is already last; it is nudged only while the previous item's on-screen
                // bottom lies within one item height above the bottom zone.
                SortItem preItem = sortItems.get(sortItem.preIndex);
                Rect r = new Rect();
                preItem.getGlobalVisibleRect(r);
                if (r.bottom > screenHeight - mBottomBorder - sortItem.getHeight()) {
                    float move_px = (sortItem.getY() + MOVE_PX) > calcMaxY() ?
                            calcMaxY() - sortItem.getY() : MOVE_PX;
                    dealSortItemMove(sortItem, move_px, y,true);
                    listener.notifyScroll(move_px);
                }
            }

        }
    }

    /**
     * A negative preIndex marks the first slot; a nextIndex past the last position marks the last
     * slot.
     */
    private boolean hasPrevSortItem(SortItem SortItem){
        return SortItem.preIndex >= 0;
    }

    private boolean hasNextSortItem(SortItem SortItem){
        return SortItem.nextIndex <= (sortItems.size()-1);
    }


    /**
     * Writes each item's id-1 into the entry for its currentIndex, so the array is complete only
     * while the currentIndex values cover 0..n-1 once each. With ids 1 and 2 after item 2 is
     * dragged to the top, the result is [1, 0].
     */
    public int[] getAnserArr()
    {
        for (int i = 0; i < sortItems.size(); i++) {
            SortItem sortItem = sortItems.get(i);
            answerArr[sortItem.currentIndex] = sortItem.sortItemInfo.id-1;
        }

        return answerArr;
    }

    /**
     * Compares the initial order with answerArr as last filled by getAnserArr, which runs on each
     * release, without recomputing it.
     */
    public boolean isChanged()
    {
        boolean bRet =false;

        for (int i = 0; i < startAnswerArr.length; i++) {
            if (startAnswerArr[i] != answerArr[i]){
                bRet = true;
                break;
            }
        }

        return bRet;
    }


    /**
     * 当拖动的SortItem移动时，被移动的SortItem位置也跟随移动
     *
     * @param screenY                屏幕类拖动时距离屏幕上边的距离
     * @param isNeedScrollViewScroll 是否需要根据手指移动滚动ScrollView
     */
    private void dealSortItemMove(SortItem SortItem, float dy, float screenY,
                                     boolean isNeedScrollViewScroll) {
        // The item moves by dy, then at most one swap with the neighbour in the direction of
        // travel is made; the two items exchange slots, the items beyond them relink to the new
        // order, and each currentIndex changes by one.
        float y = SortItem.getY() + dy;

        SortItem.setY(y);

        int index = SortItem.index;
        int preIndex = SortItem.preIndex;
        int nextIndex = SortItem.nextIndex;
        int maxIndex = sortItems.size() - 1;

        // 向上移动时
        if (dy <= 0) {
            // 有上一个
            if (preIndex >= 0) {
                SortItem otherSortItem = sortItems.get(preIndex);
                // Swaps once the item's top reaches the neighbour's midpoint: a neighbour at endY
                // 100 with height 80 swaps when y is at most 140.
                if (y <= (otherSortItem.endY + otherSortItem.getHeight() / 2)) {
                    // The old slot must be saved before SortItem.endY is overwritten, because the
                    // neighbour moves into it, below the dragged item's new place.
                    float othercardEndY = SortItem.endY + SortItem.getHeight() - otherSortItem.getHeight();
                    ObjectAnimator.ofFloat(otherSortItem, "translationY",
                            otherSortItem.endY, othercardEndY).setDuration(300).start();

                    // The item below the dragged one now follows the neighbour, which moves down
                    // next to it.
                    if (SortItem.nextIndex <= maxIndex) {
                        SortItem sortItemnext = sortItems.get(SortItem.nextIndex);
                        sortItemnext.preIndex = otherSortItem.index;
                    }
                    SortItem.preIndex = otherSortItem.preIndex;
                    SortItem.nextIndex = otherSortItem.index;
                    SortItem.endY = otherSortItem.endY;
                    SortItem.currentIndex--;

                    // The neighbour's old predecessor now links to the dragged item.
                    if (otherSortItem.preIndex >= 0) {
                        SortItem sortItempre = sortItems.get(otherSortItem.preIndex);
                        sortItempre.nextIndex = index;
                    }
                    // The saved index and nextIndex are used because the dragged item's own fields
                    // were overwritten above.
                    otherSortItem.preIndex = index;
                    otherSortItem.nextIndex = nextIndex;
                    otherSortItem.endY = othercardEndY;
                    otherSortItem.currentIndex++;
                }
            }
        }
        // 向下移动时
        else {
            // 有下一个
            if (nextIndex <= maxIndex) {
                SortItem otherSortItem = sortItems.get(nextIndex);
                // Here the threshold uses the dragged item's height: a neighbour at endY 150 with
                // a dragged height of 50 swaps when y is at least 125.
                if (y >= (otherSortItem.endY - SortItem.getHeight() / 2)) {
                    // The neighbour moves up to the dragged item's old top.
                    float othercardEndY = SortItem.endY;
                    ObjectAnimator.ofFloat(otherSortItem, "translationY",
                            otherSortItem.endY, SortItem.endY).setDuration(300).start();

                    if (SortItem.preIndex >= 0) {
                        SortItem sortItempre = sortItems.get(SortItem.preIndex);
                        sortItempre.nextIndex = otherSortItem.index;
                    }
                    SortItem.preIndex = otherSortItem.index;
                    SortItem.nextIndex = otherSortItem.nextIndex;
                    // The dragged item ends where the neighbour's bottom was.
                    SortItem.endY = otherSortItem.endY + otherSortItem.getHeight() - SortItem.getHeight();
                    SortItem.currentIndex++;

                    if (otherSortItem.nextIndex <= maxIndex) {
                        SortItem sortItemnext = sortItems.get(otherSortItem.nextIndex);
                        sortItemnext.preIndex = index;
                    }
                    // The saved preIndex is used because the dragged item's preIndex now points at
                    // the neighbour.
                    otherSortItem.preIndex = preIndex;
                    otherSortItem.nextIndex = index;
                    otherSortItem.endY = othercardEndY;
                    otherSortItem.currentIndex--;
                }
            }
        }
    }

    private float calcMaxY() {
        // Largest endY of any item, used as the lowest Y a dragged item may reach; 0 when there
        // are no items.
        float fRet = 0;
        for (int i = 0; i < sortItems.size(); i++) {
            SortItem sortItem = sortItems.get(i);
            if (sortItem.endY > fRet) {
                fRet = sortItem.endY;
            }
        }
        return fRet;
    }


    /**
     * 提交更新
     * @param status 是否已提交
     */
    public void submitUpdate(boolean status){
        // Sets the same submitted flag on every item's info, then lets each item refresh.
        for (SortItem sortItem : sortItems) {
            sortItem.sortItemInfo.isSubmit = status;
            sortItem.submitUpdate();
        }
    }

    /**
     * Marks each item type 1 and submitted, and sets answerResult to whether its id-1 equals
     * anserArr at its creation position; anserArr needs at least as many entries as there are
     * items.
     */
    public void updateStdAnserResult(int[] anserArr){
        for (SortItem sortItem : sortItems){
            // indexOf gives the creation position, not the slot the user dragged the item to.
            int index = sortItems.indexOf(sortItem);
            sortItem.sortItemInfo.sortItemType = 1;
            sortItem.sortItemInfo.isSubmit = true;
            sortItem.sortItemInfo.answerResult = sortItem.sortItemInfo.id-1 == anserArr[index] ? true : false;
            sortItem.submitUpdate();
        }
    }
}
