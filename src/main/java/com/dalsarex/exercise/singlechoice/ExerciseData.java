/*
 * Holds the data for a choice exercise: the question bank, the user's answer, the image and sound
 * resources, and the grading. Call setVMain first, after nType is set. It numbers the resources
 * and turns the bank's 1-based answers into 0-based strings. setAnswer(Answer3) then does the same
 * for the saved user answer, or builds a blank answer for every bank question. The UI records
 * selections by part and question position, or by id for sort questions. CalScore grades every
 * question, writes the percentage score into ci, and builds updateanswer, a copy with option
 * numbers back in 1-based form.
 */
package com.dalsarex.exercise.singlechoice;

import android.util.Log;

import com.renvetix.vHw.api.answer.answer3.Answer3;
import com.renvetix.vHw.api.answer.answer3.Part;
import com.renvetix.vHw.api.vmain.vmain3.Option;
import com.renvetix.vHw.api.vmain.vmain3.Question;
import com.renvetix.vHw.api.vmain.vmain3.VMain3;
import com.dalsarex.data.CourseItemVo;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.HomeworkVo;
import com.dalsarex.exercise.ResFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择题练习数据：题库、用户答案、资源文件及判分
 */
public class ExerciseData
{

	  private final static String TAG = ExerciseData.class.getSimpleName();

	 /**
	  * Progress values for answerState; CalScore sets ANSWER_STATE_DONE once grading finishes.
	  */
	 public  final static int ANSWER_STATE_NO = 0;
     public  final static int ANSWER_STATE_PROGRESS = 1;
     public  final static int ANSWER_STATE_DONE= 2;

     /**
      * Values returned by getIsRight, which maps a stored float result onto these three levels.
      */
     public  final static int RESULT_WRONG = 0;        
     public  final static int RESULT_HALF_RIGHT = 1;
     public  final static int RESULT_RIGHT  = 2;        

  	 /**
  	  * Compared with a bank question's type; any type other than ANSWER_TYPE_SINGLE is handled by
  	  * the multi-choice branches.
  	  */
  	 public  final static int ANSWER_TYPE_SINGLE = 1;
     public  final static int ANSWER_TYPE_MULTI = 2;
      
  	 /**
  	  * Values of nState, set by initStatus at construction and again by CalScore; isSubmit treats
  	  * any value other than STATE_NOSUBMIT as submitted.
  	  */
  	 public  final static int STATE_NOSUBMIT = 0;
     public  final static int STATE_SUBMIT_NOANSWER = 1;
     public  final static int STATE_SUBMIT_ANSWER= 2;

	 public VMain3 vmain;
	 /**
	  * answer keeps 0-based option numbers while the exercise runs; updateanswer is a separate
	  * object built by newUpdateAnswer with 1-based numbers.
	  */
	 public Answer3 answer;
	public  Answer3 updateanswer;
	
	/**
	 * Set from answer.getPartList() in VerifyAnswer; CalScore reads it by the same part and
	 * question positions as partlist.
	 */
	public List<Part> answerpartlist;
	public List<com.renvetix.vHw.api.vmain.vmain3.Part> partlist;
	
	/**
	 * Each list position equals the resid given to the part, question or option that owns the
	 * file.
	 */
	public List<String> soundfilelist;
	public List<String> imagefilelist;
	public int nPartCnt;
	
	/**
	 * Compared with ChoiceBaseActivity.TYPE_LISTEN_SORT in initRes and CalScore, so it must be set
	 * before setVMain.
	 */
	public int nType;
	/**
	 * Running counts filled by initRes; each count is also the resid handed to the next resource
	 * found.
	 */
	public int imageCnt = 0;
	public int soundCnt = 0;
	
	public int answerState = 0;

	
	/**
	 * Built by initPartlist, one ResFileInfo per path, at the same index as the resid.
	 */
	public	ResFileInfo[] imageFileInfos;
	public	ResFileInfo[] soundFileInfos;

	public int nState;
	
	/**
	 * Its score is read by initStatus, and CalScore and updateExerciseTime write to it.
	 */
	public final CourseItemVo ci;
	
	public ExerciseData(CourseItemVo ci)
	{
		this.ci = ci;
		// Status is worked out at once, so DataManager must already hold the homework state and
		// HomeworkVo.
		initStatus();
	}
	public void setVMain(VMain3 vmain)
	{
    	this.vmain = vmain;
		// Bank answers are rewritten in place here, so setVMain should run only once per VMain3.
		initPartlist();
 
    }
		
	public void  initPartlist()
	{
		partlist =  vmain.getPartList();
		nPartCnt = partlist.size();
		 
		imagefilelist = new ArrayList<String>();
		soundfilelist = new ArrayList<String>();
					
		initRes();
		
		// Arrays are sized only after initRes has counted every resource.
		imageFileInfos = new ResFileInfo[imageCnt];
		int i;
		for(i = 0 ; i < imageCnt;i++){
			imageFileInfos[i] = new ResFileInfo(imagefilelist.get(i));  
		}
		
		soundFileInfos = new ResFileInfo[soundCnt];
		for(i = 0 ; i < soundCnt;i++){
			soundFileInfos[i] = new ResFileInfo(soundfilelist.get(i));  
		}		
	}	
	
	/**
	 * Gives resource ids in walk order: part sound, part image, then for each question its image
	 * and its option images. A part with an image and one question with two image options gets
	 * image ids 0, 1 and 2. It also rewrites every bank answer to 0-based form.
	 */
	public void initRes()
	{
		for (com.renvetix.vHw.api.vmain.vmain3.Part part:partlist)
		{
			if (part.gethasSound())
			{
				part.setsoundresid(soundCnt);
				soundfilelist.add(part.getSoundFile());
				soundCnt++;		
			}
			
			if (part.getisImage())
			{
				part.setImageResid(imageCnt);
				imagefilelist.add(part.getPartImage());
				imageCnt++;                                                         
			}
			
			
			 
			for (Question question:part.getQuestionList())
			{
				// 题库答案编号从1开始，这里统一转为从0开始

				if ( nType ==  ChoiceBaseActivity.TYPE_LISTEN_SORT)
				{	
					// Sort questions are always parsed as a list, whatever their question type.
					question.nAnswers = parseAnswer(question.getAnswer());
					
					String verifyanswer = VerifyMultiAnswer(question.getAnswer());
					question.setAnswer(verifyanswer);
					
				}
				else 
				{
				    if (question.getQuestionType() == ANSWER_TYPE_SINGLE)
				    {
				    	// A single-choice answer "3" becomes "2"; a non-numeric answer makes
				    	// Integer.valueOf throw NumberFormatException.
				    	int  answer = Integer.valueOf(question.getAnswer());                     //将answer转化为int型答案
				    	question.setAnswer(Integer.toString(answer - 1));
				    }else
				    {
				        // A multi-choice answer "1,3" becomes the string "0,2", and nAnswers
				        // becomes {0,2}.
				        question.nAnswers = parseAnswer(question.getAnswer());
					    String verifyanswer = VerifyMultiAnswer(question.getAnswer());//题库答案的原始数据 如 1,2,3,4
					    question.setAnswer(verifyanswer);                             //将answer中的答案分割出来，并将每个答案-1
				    }				
				}

				if(question.isImage())
				{
					question.setImageResid(imageCnt);
					// For image questions the question content is used as the image path.
					imagefilelist.add(question.getQuestionCotent());
					imageCnt++;
				}
				
				List<Option> optionlist = question.getOptionList();
				if(optionlist != null)
				{
					for (Option option:optionlist)
					{	
						if(option.isImage())
						{
							option.setResid(imageCnt);
							imagefilelist.add(option.getOptionContent());
							imageCnt++;
						}
					}
				}
							
			}			
		}		
	}
	
	//用户答案初始化
	
	public void setAnswer(Answer3 answer)
	{
		// Must follow setVMain, because VerifyAnswer reads partlist when it builds a blank answer.
		this.answer = answer;
		
		VerifyAnswer();

		//这些信息透传
		answer.setCwmgrtid(DataManager.getInstance().getCourseItemVo().getCwMgrTid());
		answer.setRefHwcwTid(DataManager.getInstance().getCourseItemVo().getRefHwcwTid());
		answer.setCwType(DataManager.getInstance().getCourseItemVo().getCwTypeid());
		answer.setCwSubType(DataManager.getInstance().getCourseItemVo().getCwsubTypeid());
		answer.setResourceNo(DataManager.getInstance().getCourseItemVo().getResourceNo());	
	}
			 	
	public void VerifyAnswer() {//没有用户答案时按vmain建立空答案，否则对每个用户答案编号减1
		
		answerpartlist = answer.getPartList();
		// With no saved parts, one blank answer question is added per bank question, with the same
		// ids and types, so later lookups by position line up with partlist.
		if (answerpartlist.size() <= 0) {
			Log.e(TAG, "answerpartlist.size < 0");
			for (com.renvetix.vHw.api.vmain.vmain3.Part part : partlist) {
				Part answerpart = new Part();
				answerpart.setPartId(part.getPartId());

				List<com.renvetix.vHw.api.answer.answer3.Question> answerquestionlist = new ArrayList<com.renvetix.vHw.api.answer.answer3.Question>();

				for (Question question : part.getQuestionList()) {
					com.renvetix.vHw.api.answer.answer3.Question answerquestion = new com.renvetix.vHw.api.answer.answer3.Question();
					answerquestion.setQuestionId(question.getQuestionId());
					answerquestion.setQuestionType(question.getQuestionType());
					answerquestion.setResult(0);
					answerquestion.setAnswer(null);
					answerquestion.setAnswerList(null);

					answerquestionlist.add(answerquestion);
				}
				answerpart.setQuestionList(answerquestionlist);

				answerpartlist.add(answerpart);
			}

		} else {

			for (Part answerpart : answerpartlist) {
				for (com.renvetix.vHw.api.answer.answer3.Question answerquestion : answerpart
						.getQuestionList()) {
					// Saved answers are 1-based: "2,4" is stored back as "1,3", and answerArr
					// becomes {1,3}.
					String answerStr = answerquestion.getAnswer();

					answerquestion.setAnswer(VerifyMultiAnswer(answerStr));
					answerquestion.answerArr = parseAnswer(answerStr);
				}
			}
		}

	}     
	
	
	/**
	 * A homework state of 2 always shows answers. Otherwise a score of 0 or more means the work
	 * was graded, and a ShowAnTime of 0 hides the answers. A negative score means not yet
	 * submitted.
	 */
	public void initStatus()
	{
		int homeworkState = DataManager.getInstance().getHomeworkState() ;
		if (homeworkState == 2) 
		{
			nState = STATE_SUBMIT_ANSWER;			   
		}else
		{   //已有分数时，按是否显示答案决定状态
			int score = ci.getCwScore();	
			if (score  >= 0)
			{
				HomeworkVo workvo = DataManager.getInstance().getHomeworkVo();
				if (workvo.getShowAnTime() == 0)
				{
					nState = STATE_SUBMIT_NOANSWER;		
				}else
				{
					nState = STATE_SUBMIT_ANSWER;	
				}

			}else
			{
				nState = STATE_NOSUBMIT;				
			}
		}
		
	}

	
	public  int getStatus()
	{
		return nState;
	}
	/**
	 * Looks up by list position, not by id; returns the 0-based answer string, or null when there
	 * is no answer object or the question entry is null.
	 */
	public String getAnswer(int nPartid, int nQuestionid)
	{
	
	    String answerstr = null;
		Part part;
		if (answer != null ) 
		{
		  part = answer.getPartList().get(nPartid);
		  if (part != null && part.getQuestionList() != null) 
		  {
			com.renvetix.vHw.api.answer.answer3.Question question = part.getQuestionList().get(nQuestionid);
			if (question != null)
			{
				answerstr =question.getAnswer();			
			}
		  }
		}
	    return answerstr;
	}
	
	
	 /**
	  * Returns the bank answer after initRes has made it 0-based, or "" when partlist has not been
	  * set.
	  */
	 public String getStandAnswer(int nPartid, int nQuestionid)
	{

		if (partlist!=null) 
		{
			com.renvetix.vHw.api.vmain.vmain3.Part part = partlist.get(nPartid);
			if (part!= null) 
			{
				Question question = part.getQuestionList().get(nQuestionid);
				if (question!= null)
				{
					return question.getAnswer();			
				}
			
			}
		}
		return "";
	}
	 
	 //题目的对错，需要上层显示
	public int getIsRight(int nPartid, int nQuestionid)
	{
	    float result = 0;
		// Reads by position; the result is written by CalScore, and a blank answer built by
		// VerifyAnswer starts at 0.
		result = answer.getPartList().get(nPartid).getQuestionList().get(nQuestionid).getResult();
		// 0 is wrong, 1 is right, and a fraction, such as a sort coefficient of 0.33333, is half
		// right.
		if (result == 0 )
		    return RESULT_WRONG;
		else if (result < 1)
		    return RESULT_HALF_RIGHT;
		else 
			return RESULT_RIGHT;				

	}
	
	//单选直接记录选项；多选时再次选择同一选项则取消，否则追加
	public void setAnswer(int nPartid, int nQuestionid,int nOptionid)
	{		
		// The bank question decides single or multi; the answer question at the same positions
		// receives the change.
		Question ques = partlist
				.get(nPartid).getQuestionList()
				.get(nQuestionid);
		if (answer != null) 
		{
			Part part = answer.getPartList().get(nPartid);
			if (part != null && part.getQuestionList() != null) 
			{
				com.renvetix.vHw.api.answer.answer3.Question question = part.getQuestionList().get(nQuestionid);
				if (question != null)
				{
					if (ques.getQuestionType() == ANSWER_TYPE_SINGLE)
					{
						question.setAnswer(Integer.toString(nOptionid));
						Log.e(TAG,question.getAnswer());
					}		
					else
					{
						String strque = question.getAnswer();
						String strsel = Integer.toString(nOptionid);//当前选项id
						String strsel1 = strsel + ",";//选项，后面带逗号
						String strsel2 = "," + strsel;//选项，前面带逗号

						if (strque == null)
							strque = "";
						// Toggling a choice on answer "1,3": choosing 1 removes "1," and leaves
						// "3"; choosing 3 removes ",3" and leaves "1"; choosing 2 appends and
						// gives "1,3,2", so choices stay in the order they were picked.
						if (strque.contains(strsel1)) {
							strque = strque.replace(strsel1, "");
						} else {
							if (strque.contains(strsel)) 
							{//当前选项位于末尾或是唯一的选项
								if (strque.contains(strsel2)) {
									strque = strque.replace(strsel2, "");
								} else {
									strque = strque.replace(strsel, "");
								}
							} else {
								//未选过该选项，追加到答案中
								if (strque.length() > 0) {
									strque = strque + "," + strsel;
								} else {
									strque = strque + strsel;
								}
							}
						}

						Log.e(TAG, strque);
						question.setAnswer(strque);	// 更新question的Answer值

					}
				}			
			
			}
		}		     
	}     

	public boolean isSubmit()
	{
	   if (nState != STATE_NOSUBMIT)
	   {
		   return true;
	   }else
		 return false;
		
	}
    
	public void cleanup()
	{
		// Only the File in each entry is deleted; null entries and null files are skipped.
		deleteResFileInfoFiles(soundFileInfos);
		deleteResFileInfoFiles(imageFileInfos);
	}
	
    private void deleteResFileInfoFiles(ResFileInfo[] fileInfos)
   {
   
		if (fileInfos != null) {
			for (ResFileInfo r : fileInfos) {
				if (r != null && r.file != null) {
					r.file.delete();
				}
			}
		}	
		
   }
    
  
   public void updateExerciseTime(int ntime)
   {
       Log.e(TAG, " ntime = " + ntime);
       // ntime is in milliseconds and is stored as whole seconds: 65400 gives 65. Zero or negative
       // values are ignored.
       if (ntime > 0)
       {
           ci.setCwSecond(ntime/1000);           
       }

   }

	//对比题库答案与用户答案，计算每题结果和总分
    public void CalScore()
    {
        // questioncnt counts every question across all parts; nRight adds up each question's
        // fraction correct.
        int questioncnt = 0;
        float nRight = 0.0F;
        for (int i =0; i < nPartCnt; i++)
        {
            questioncnt +=partlist.get(i).getQuestionList().size();	//依次累加每个Part中的题数，计算总题数
            for (int j =0; j < partlist.get(i).getQuestionList().size();j++){   //获取某个part中的题目数
                Question question = partlist.get(i).getQuestionList().get(j);	//此处是标准答案
				com.renvetix.vHw.api.answer.answer3.Question answerquestion = answerpartlist.get(i).getQuestionList().get(j);  //用户答案

                // A sort question scores its matching positions over the option count: 1 of 3
                // stores 0.33333, while nRight gets the unrounded value.
                if ( nType ==  ChoiceBaseActivity.TYPE_LISTEN_SORT){				 
					float rightOpt = JudgeSortScore(question.getAnswer(),answerquestion.getAnswer());
					int nOptioncnt = question.getOptionList().size();
					float nResult = Math.round(rightOpt/nOptioncnt * 100000.0F)/100000.0F;
					answerquestion.setResult(nResult);//保留五位小数的得分系数
					nRight += rightOpt/nOptioncnt;
                }
                else{  
                    if (question.getQuestionType() == ANSWER_TYPE_SINGLE){  //如果为单选题	
						// The single-choice strings are compared exactly, both 0-based. Only a
						// match writes a result and adds 1.
						if(question.getAnswer().equals(answerquestion.getAnswer())) //此处判断该题标准答案和用户答案是否一致，一致才计分
                        {
                            answerquestion.setResult(1.0F);
							nRight += 1;                        
                        }
                    }else{
						// Only non-zero scores are written, so a miss writes no result.
						float ret = JudgeAnswer(question.getAnswer(),answerquestion.getAnswer());				//全对为1，部分对为0.5
				    	if(ret != RESULT_WRONG ){
							answerquestion.setResult(ret);
							nRight +=ret;                        
                        }      
                	} 
            	}
        	}
        }

		// Rounds to the nearest whole percent: 2.5 right out of 4 gives 62.5 + 0.5, which
		// truncates to 63.
		int sum =  (int)(100.0f *nRight/questioncnt + 0.5);

        ci.setCwScore(sum);
 
        // Runs after grading so the copy holds the results just written.
        newUpdateAnswer();
        
        // Same rule as initStatus: once graded, ShowAnTime decides whether answers are shown.
        HomeworkVo workvo = DataManager.getInstance().getHomeworkVo();
		if (workvo.getShowAnTime() == 0)
		{
			nState = STATE_SUBMIT_NOANSWER;		
		}else
		{
			nState = STATE_SUBMIT_ANSWER;	
		}
		
		
		answerState = ANSWER_STATE_DONE ;
 
		
		Log.e(TAG, "nState = "+ nState + "   sum =" +sum+"   answerState =" + answerState);
			
    }
    
    //隔离之前answer,新建一个UPdateanswer
    public void newUpdateAnswer() {
		// Builds new Part and Question objects, so answer stays 0-based for further display.
		updateanswer = new Answer3();
		ArrayList<Part>  updateanserpartlist = new ArrayList<Part>();	
		for (Part part : answer.getPartList()){
			Part updateanswerpart = new Part();
			updateanswerpart.setPartId(part.getPartId());
			ArrayList<com.renvetix.vHw.api.answer.answer3.Question> updateanswerquestionlist =new ArrayList<com.renvetix.vHw.api.answer.answer3.Question>(); 
			updateanswerpart.setQuestionList(updateanswerquestionlist);
			for (com.renvetix.vHw.api.answer.answer3.Question question :part.getQuestionList()){
				com.renvetix.vHw.api.answer.answer3.Question updateanswerquestion = new com.renvetix.vHw.api.answer.answer3.Question();
				
			    String  answer = question.getAnswer();
				
				//答案编号恢复为从1开始,单多选都要修改 
				if (answer  != null && !answer.equals("")) {
					
					 // Each number goes up by one: "0,2" becomes "1,3".
					 String[] srcstr = answer.split(",");
					 for (int i = 0;i<srcstr.length;i++){
						     srcstr[i]= Integer.toString(Integer.valueOf(srcstr[i])+1);
					 }
					
					 if (srcstr.length == 1){
		    					 updateanswerquestion.setAnswer(srcstr[0]);	    
					 }	
						 else 
						 {
							 String dst = "";
							 for (int i = 0;i<srcstr.length;i++){
									if (i == srcstr.length - 1) {
										dst = dst + srcstr[i];						
									} else {
										dst = dst + srcstr[i] + ",";
									}   
								 }
							 
							  updateanswerquestion.setAnswer(dst);	    
						 }			                          			 
					}else{
						// A null or empty answer is sent as "".
						updateanswerquestion.setAnswer("");		
					}
					updateanswerquestion.setQuestionId(question.getQuestionId());
					updateanswerquestion.setQuestionType(question.getQuestionType());
					updateanswerquestion.setResult(question.getResult());
					updateanswerquestionlist.add(updateanswerquestion);
				}
				updateanserpartlist.add(updateanswerpart);
			}
			
		updateanswer.setPartList(updateanserpartlist);
		updateanswer.setCwmgrtid(answer.getCwmgrtid());
		updateanswer.setRefHwcwTid(answer.getRefHwcwTid());
		updateanswer.setCwType(answer.getCwType());
		updateanswer.setCwSubType(answer.getCwSubType());
		updateanswer.setResourceNo(answer.getResourceNo());
		
	} 
    
    //计算多选题当前题得分：全对为1，部分对为0.5，否则为0
    private float JudgeAnswer(String strstand,String struser)
    {
		float f = 0;
		
		if (struser != null && !struser.equals("")) {
			boolean res = true;
			
			 // If the counts match and every user choice appears in the standard string, the score
			 // is 1. If the user has fewer choices and all of them appear, it is 0.5. More
			 // choices, or any choice not found, gives 0. Standard "0,2,3" with user "0,2" gives
			 // 0.5.
			 String[] stand  = strstand.split(",");
			 String[] user  = struser.split(",");
				    
			 if(stand.length == user.length)
			 {
			   	   for (int i = 0; i < user.length; i++){
			   		   if (!strstand.contains(user[i]))
			   		   {
			   			   res = false;
			   			   break;
			   		   }
			   	   }
			   	   if (res == true)
			   	   {
			   		   f = 1;
			   	   }		   
			    } else if(user.length <= stand.length)
			    {
			    	for (int i = 0; i < user.length; i++)
			    	{
			    		if (!strstand.contains(user[i]))//没包含
			    		{
			    			res = false;
			    			break;
			    		}
			    	}
			    	if (res == true)
			    	{
			    		f = 0.5f;
			    	}else
			    	{
			    		f = 0;
			    	}  	
			    }
			
		}
		return f;	
    }
    
    private int[] parseAnswer(String str)
    {
    	int Res[];
		// Subtracts one from each number: "1,3" gives {0,2}. Empty pieces stay 0.
		String[] strans = str.split(",");		//答案解析为字符串
		Res = new int[strans.length];			//新建int数组
		for (int i = 0; i < strans.length; i++){
			if (!strans[i].equals("")){			//如果该选项答案不为空
				   Res[i] = Integer.valueOf(strans[i])-1;  //添加到Res数组中
			}
		}
		
		return Res;  
    }

    private  String VerifyMultiAnswer(String srcstr)  
    {  
    	String strdst = "";
		// Lowers each comma-separated number by one: "1,2,3" becomes "0,1,2". An empty input
		// returns "".
		String[] str = srcstr.split(",");//解析答案
		if (!srcstr.equals("")){
			for (int i = 0;i<str.length;i++){
				   str[i]= Integer.toString(Integer.valueOf(str[i])-1);
			}
			
			for (int i = 0;i<str.length;i++){
				if (i == str.length -1) {
					strdst = strdst + str[i];						
				} else {
					strdst = strdst + str[i] + ",";
				}   
			 }
          
			
			return strdst;
		}
		return strdst;
    }
     
    public  String answerBuilder(int[] answerArray)  //构造排序题用户答案
    {  
    	// Joins the values unchanged: {2,0,1} gives "2,0,1". CalScore compares this position by
    	// position with the 0-based bank answer.
    	String ret = "";
    	for (int i = 0;i<answerArray.length;i++)
    	{
			if (i == answerArray.length -1) {
				ret = ret+Integer.toString(answerArray[i]);						
			} else {
				ret = ret+Integer.toString(answerArray[i]);
				ret = ret+ ",";
			}   
		 }  	
    	return ret;   	
    }   
    
    
    
	public void setAnswerSort(int nPartid, int nQuestionid,
			int[] answerArray) {
		if (answer != null) {
			// Unlike the option setter, this finds the part and question by id rather than by list
			// position.
			Part part = getPartById(nPartid);//根据id查找对应的Part
			if (part != null && part.getQuestionList() != null) {
				com.renvetix.vHw.api.answer.answer3.Question question = getQuestionById(part,
						nQuestionid);
				if (question != null) {
					question.setAnswer(answerBuilder(answerArray));
					question.answerArr = answerArray;
				}
			}
		}
	}

	private com.renvetix.vHw.api.answer.answer3.Question getQuestionById(Part part,
			int questionId) {
		// Linear search by id; returns null when no question matches.
		for (com.renvetix.vHw.api.answer.answer3.Question q : part.getQuestionList()) {
			if (q.getQuestionId() == questionId) {
				return q;
			}
		}

		return null;
	}

	private Part getPartById(int partId) {
		// Linear search over answer's parts by id; returns null when none matches.
		for (Part p : answer.getPartList()) {
			if (p.getPartId() == partId) {
				return p;
			}
		}

		return null;
	}
	
	//排序题：统计与标准答案位置相同的选项数
    public int JudgeSortScore(String stand,String answer)
    {
    	 int nRight = 0;
    	 
    	 // A null or empty answer scores 0. Otherwise each position whose value equals the
    	 // standard value counts 1.
    	 if  (answer == null || answer.length() < 1){
    		 return 0;   //没做的话，得分0
    	 }
    	
    	 String[] strstand = stand.split(",");
     	 String[] stranswer = answer.split(",");
     	 // Standard "0,1,2" against answer "0,2,1" gives 1, since only the first position matches.
     	 for (int i = 0; i < stranswer.length; i++){
     		if (stranswer[i].equals(strstand[i]))
     		{
     			nRight +=1;
     		}

          }
    	 return nRight;
    	 
    }
    
    //所有题目都有非空答案时返回true
    public boolean isAllDone() {
		for (Part part : answer.getPartList()) {
			for (com.renvetix.vHw.api.answer.answer3.Question question : part.getQuestionList()) {
				// A null or empty answer on any question stops the scan and returns false.
				if (question.getAnswer() == null || question.getAnswer().equals("")) {
					return false;
				}
			}
		}

		return true;
	}
}
