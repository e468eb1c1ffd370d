/*
 * Shows one homework to a student and keeps its views in step with answer and homework state held
 * in the shared DataManager singleton. Creation builds the title and progress views from the
 * stored homework info, then fetches the homework detail; only when that arrives are the exercise
 * list and its touch forwarding built. Tapping a row launches the exercise activity for that
 * item's subtype. A broadcast receiver forwards answer and homework state changes to the views.
 * When the fetched detail shows every item done but the homework is not yet marked completed, it
 * is submitted and fetched again, and the refreshed info is broadcast.
 */
package com.dalsarex.student.homework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalsarex.R;
import com.dalsarex.Utils.UI;
import com.dalsarex.api.GetHomework;
import com.dalsarex.api.ResetHomework;
import com.dalsarex.api.listener.BooleanResultListener;
import com.dalsarex.data.CourseItemVo;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.HomeworkVo;
import com.dalsarex.data.HomeworkVoJsonParser;
import com.dalsarex.data.StudentHomeworkDataInfo;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

public class StudentHomeworkActivity extends Activity {
    private static final String TAG = 
            StudentHomeworkActivity.class.getSimpleName();

    public static final String PARAM_EXERCISE = "exercise";
    public static final String PARAM_HOMEWORK_INFO = "homeworkInfo";

    private HomeworkTitleView homeworkTitleView;
    private HomeworkProgressView homeworkProgressView;
    private ExerciseListView exerciseListView;
    private Typeface arialTypeface;
    private Typeface impactTypeface;
    
    /**
     * Registered once in onCreate and unregistered either in onPause, when finishing, or in
     * onDestroy otherwise, so exactly one of the two paths releases it.
     */
    private MyReceiver receiver;    
    private GestureDetector gestureDetector;
    /**
     * Index of the exercise row last tapped; the receiver refreshes this row when an answer state
     * changes, so it must still point at the launched exercise when that broadcast arrives.
     */
    private int itemIndex;
    
    /**
     * Both actions are dispatched inside MyReceiver by comparing the action string, so an action
     * added here also needs a branch there.
     */
    private void initReceiver() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalsarex.BROADCAST_ANSWER_STATE_CHANGED");
        filter.addAction("com.dalsarex.BROADCAST_HOMEWORK_STATE_CHANGED");        
        registerReceiver(receiver, filter);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_homework);
        Log.v(TAG, "onCreate");
        
        initData();
        initUI();
        initReceiver();
    }

    @Override
    protected void onPause () {
        super.onPause();
        
        // When finishing, shared homework data is cleared and the receiver released here, earlier
        // than onDestroy; onDestroy checks the same flag so unregisterReceiver is not called
        // twice, which Android rejects with IllegalArgumentException.
        if (isFinishing()) {
            DataManager.getInstance().cleanup();
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Covers destruction without finishing, such as a configuration change, which the onPause
        // branch skipped.
        if (!isFinishing()) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Exercise activities are started for result with the row index as request code, but nothing
     * is read back here; view updates come through the receiver.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    /**
     * Only shows a long toast; the activity stays open with whatever views were already built.
     */
    private void onFatalError(String msg) {
        UI.longToast(this, msg);                    
    }
    
    private void initData() {
        startDownloadHomeworkVo();
    }
 
 	/**
 	 * First fetch of the homework detail, started from onCreate; the result is stored in
 	 * DataManager before lateInitUI runs, because that method reads it back from there.
 	 */
 	private void startDownloadHomeworkVo() {
        new GetHomework(DataManager.getInstance().getHomeworkId(), 
        		new GetHomework.ResultListener() {
	            @Override
	            public void onResult(HomeworkVo result, String msg) {
	                if (result == null) {
	                    onFatalError(msg);
	                } else {
	                    DataManager.getInstance().setHomeworkVo(result);
	                    lateInitUI();

	                	// Example: with 5 items and 5 completed, and the homework not yet flagged
	                	// completed, a submit starts; with 4 of 5 completed, nothing more happens.
	                	int total = DataManager.getInstance().getTotalCount();
	                	int count = DataManager.getInstance().getCompletedCount();
	                	boolean completed = total == count;
	                	if (completed && !DataManager.getInstance().isHomeworkCompleted()) {
	                		startSubmitHomework();
	                	}
	                }
	            }        		
        });
    }

 	/**
 	 * The reply message is never inspected, so any reply from the submit, success or not, leads
 	 * straight to a refetch.
 	 */
 	private void startSubmitHomework() {
 		Log.v(TAG, "开始提交作业");
 		DownloadClient.homeworkSubmit(DataManager.getInstance().getHomeworkId(), new Handler() {
            @Override
			public void handleMessage(Message msg) {
 				startDownloadHomeworkVo1();
			}
		});
	}
 	
 	private void startDownloadHomeworkVo1() {
	    Log.v(TAG, "开始重新下载作业详细信息");
 		DownloadClient.gethomework(DataManager.getInstance().getHomeworkId(), new Handler() {
	        public void handleMessage(Message msg) {
	        	onDownloadHomeworkVoResult(msg);
	        };
		});		
	}
 	
 	/**
 	 * Only MESSAGE_GET_HOMEWORK replies are handled; any other code, a missing bundle or a string
 	 * that fails to parse leaves DataManager unchanged and broadcasts nothing.
 	 */
 	private void onDownloadHomeworkVoResult(Message msg) {
        if (msg.what == DownloadConst.MESSAGE_GET_HOMEWORK) {
          Bundle b = msg.getData();
          if (b != null) {
              // The payload is stored under the message code written as a string.
              String s = b.getString(Integer.toString(msg.what));
              Log.i(TAG, s);
              HomeworkVo vo = HomeworkVoJsonParser.createHomeworkVoFromJsonString(s);
              if (vo != null) {
              	  DataManager dataManager = DataManager.getInstance();
                  dataManager.setHomeworkVo(vo);
                  // Copies completion mark, total score, total seconds and score order from the
                  // new detail into the stored homework info.
                  StudentHomeworkDataInfo homeworkInfo = dataManager.getHomeworkInfo();
                  homeworkInfo.setCompleteMark(vo.getCompleteMark());
                  homeworkInfo.setMyscore(vo.getHwTotalScore());
                  homeworkInfo.setMyseconds(vo.getHwTotalSecond());
                  homeworkInfo.setScoreOrder(vo.getScoreOrder());
                  // The state is read before and after setHomeworkInfo so the broadcast carries
                  // both; unlike startDownloadHomeworkVo2, it is sent even when the two are equal.
                  int oldState = dataManager.getHomeworkState();
                  dataManager.setHomeworkInfo(homeworkInfo);
                  int newState = dataManager.getHomeworkState();
                  dataManager.broadcastHomeworkStateChanged(this, oldState, newState);
                  Log.v(TAG, "重新下载作业详细信息结束");
              }
          }
      }
	}
    
    /**
     * Builds what can be shown from DataManager before the detail arrives; lateInitUI later reuses
     * homeworkProgressView and impactTypeface set here.
     */
    private void initUI() {
    	DataManager dataManager = DataManager.getInstance();
        StudentHomeworkDataInfo homeworkInfo = dataManager.getHomeworkInfo();
        int homeworkState = dataManager.getHomeworkState();
        long expirationDays = dataManager.getExpirationDays();
        
        AssetManager am = getAssets();
        arialTypeface = Typeface.createFromAsset(am, "fonts/Arial.ttf");
        impactTypeface = Typeface.createFromAsset(am, "fonts/Impact.ttf");
        
        homeworkTitleView = new HomeworkTitleView(this, homeworkInfo, homeworkState);
        homeworkProgressView = new HomeworkProgressView(this, 
        		arialTypeface, impactTypeface,
        		homeworkInfo, homeworkState, expirationDays);
        
        UI.setOnClickListener(this, R.id.btn_student_homework_return, 
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        initGesture();
        
        // The reset dialog on long press of the return button is wired only when the string
        // resource equals exactly "1".
        if (getResources().getString(R.string.can_reset_homework).equals("1")) {
	        findViewById(R.id.btn_student_homework_return).setOnLongClickListener(
	        	new View.OnLongClickListener() {
	        		@Override
	        		public boolean onLongClick(View v) {
	        			showResetHomeworkDialog();
	        			return true;
	        		};        		
	        });
        }
    }

    /**
     * Every gesture callback returns false and does nothing; the touch listener feeds events to
     * the detector and also returns false, so the scroll view keeps its own scrolling and
     * long-click handling.
     */
    private void initGesture() {
        gestureDetector = new GestureDetector(this, 
                new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                    float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });
        
        View view = findViewById(R.id.student_homework_scrollview);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event); 
                return false;
            }
        });       
        view.setLongClickable(true);
    }
    
    /**
     * Relies on each row of the exercise list having its index as view id, 0 to listItemCount - 1;
     * a row without such an id gives a null view and setOnTouchListener then throws.
     */
    private void lateInitGesture(int listItemCount) {
        View listView = findViewById(R.id.student_homework_exercise_list);
        for (int i = 0; i < listItemCount; i++) {
            View itemView = listView.findViewById(i);
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event); 
                    return false;
                }
            });            
        }
    }
    
    /**
     * Must run after a homework detail is stored in DataManager; once it has run, exerciseListView
     * is non-null, which startDownloadHomeworkVo2 checks to avoid building the list twice.
     */
    private void lateInitUI() {        
    	DataManager dataManager = DataManager.getInstance();
    	int homeworkState = dataManager.getHomeworkState();
        HomeworkVo homeworkVo = dataManager.getHomeworkVo();
        
        homeworkProgressView.lateInit(homeworkState, homeworkVo);
        exerciseListView = new ExerciseListView(this, homeworkState,
                homeworkVo.getCwItems(), impactTypeface, 
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's view id is its index in getCwItems, the same id scheme lateInitGesture
                // depends on.
                itemIndex = v.getId();                
                startExerciseActivity(itemIndex);
            }
        });
        lateInitGesture(homeworkVo.getCwItems().size());        
    }
    
    /**
     * Returns early when finishing so no exercise starts over a closing screen.
     */
    private void startExerciseActivity(int itemIndex) {
        if (isFinishing()) {
            return;
        }
        DataManager dataManager = DataManager.getInstance();
        HomeworkVo homeworkVo = dataManager.getHomeworkVo();
        CourseItemVo ci = homeworkVo.getCwItems().get(itemIndex);
        
        // A null class means the subtype is not in SupportedExercises; a toast is shown and
        // nothing is launched.
        Class<?> cls = SupportedExercises.getActivityClass(ci);
        if (cls == null) {
            UI.longToast(this, "目前还不支持此题型，请使用网页版");
        } else {
            // always put exercise data
            dataManager.setCourseItemVo(ci);
            
            // The intent carries no extras, so the launched exercise has only what DataManager
            // holds, the item stored just above; the row index is passed as request code.
            Intent intent = new Intent();
            intent.setClass(this, cls);
            startActivityForResult(intent, itemIndex);
       }
       
       return;
    }
    
    /**
     * Cancel has a null listener, so it only closes the dialog; confirm starts the reset and then
     * dismisses.
     */
    private void showResetHomeworkDialog() {
    	new AlertDialog.Builder(this)
        .setTitle("测试功能")
        .setMessage("是否重置作业状态？")
        .setNegativeButton("取消",null )   
        .setPositiveButton("确定", new DialogInterface.OnClickListener(){   
            @Override   
            public void onClick(DialogInterface dialog, int which) {
            	startResetHomework();
            	dialog.dismiss();
            }
        }).show(); 	
    }
    
    /**
     * On success the toast shows at once while the refetch is still running; on failure only the
     * error toast appears.
     */
    private void startResetHomework() {
    	new ResetHomework(DataManager.getInstance().getHomeworkId(), 
    		new BooleanResultListener() {
			@Override
			public void onResult(boolean result, String errorMessage) {
				if (result) {
					startDownloadHomeworkVo2();
					UI.shortToast(StudentHomeworkActivity.this, "重置作业状态成功");
				} else {
	                onFatalError("重置作业状态失败");
				}
			}
    	});
    }
    
    /**
     * Refetch after a reset; here the old state is read before setHomeworkVo, and a state
     * broadcast is sent only when the old and new states differ.
     */
    private void startDownloadHomeworkVo2() {
        new GetHomework(DataManager.getInstance().getHomeworkId(), 
        		new GetHomework.ResultListener() {
			    		
	            @Override
	            public void onResult(HomeworkVo homeworkVo, String msg) {
	                if (homeworkVo == null) {
	                    onFatalError(msg);
	                } else {
	                    // refresh scores in studentHomeworkDataInfo
	                    DataManager dataManager = DataManager.getInstance();
	                    int oldState = dataManager.getHomeworkState();
	                    dataManager.setHomeworkVo(homeworkVo);
	                    StudentHomeworkDataInfo homeworkInfo = dataManager.getHomeworkInfo();
	                    homeworkInfo.setCompleteMark(homeworkVo.getCompleteMark());
	                    homeworkInfo.setMyscore(homeworkVo.getHwTotalScore());
	                    homeworkInfo.setMyseconds(homeworkVo.getHwTotalSecond());
	                    homeworkInfo.setScoreOrder(homeworkVo.getScoreOrder());
	                    dataManager.setHomeworkInfo(homeworkInfo);
	                    // Builds the list if the first fetch never succeeded.
	                    if (exerciseListView == null) {
	                        lateInitUI();
	                    }
	                    int newState = dataManager.getHomeworkState();
	                    if (oldState != newState) {
	                        dataManager.broadcastHomeworkStateChanged(
	                                StudentHomeworkActivity.this, oldState, newState);
	                    }
	                }
	            }        		
	    });    	
    }

    /**
     * Missing state extras default to 0. Answer changes refresh the row at itemIndex with the
     * course item in DataManager; homework changes pass the new state to all three views.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "receive broadcast: " + intent.getAction());
            String action = intent.getAction();
            if (action.equals("com.dalsarex.BROADCAST_ANSWER_STATE_CHANGED")) {
                int oldState = intent.getIntExtra("oldState", 0);
                int newState = intent.getIntExtra("newState", 0);
                Log.v(TAG, "oldState = " + oldState + ", newState = " + newState);
                
                DataManager dataManager = DataManager.getInstance();
                exerciseListView.onExerciseStateChanged(dataManager.getCourseItemVo(), itemIndex);
                // The progress view is updated only when the new answer state is 2; other answer
                // states change just the row.
                if (newState == 2) {
                    homeworkProgressView.onExerciseStateChanged(dataManager.getHomeworkState(), 
                    		dataManager.getHomeworkVo());
                }
            } else if (action.equals("com.dalsarex.BROADCAST_HOMEWORK_STATE_CHANGED")) {
                int oldState = intent.getIntExtra("oldState", 0);
                int newState = intent.getIntExtra("newState", 0);
                Log.v(TAG, "oldState = " + oldState + ", newState = " + newState);
                
                homeworkTitleView.onHomeworkStateChanged(newState);
                homeworkProgressView.onHomeworkStateChanged(newState);
                exerciseListView.onHomeworkStateChanged(newState);
            }
        }        
    }
}
