/*
 * Keeps the state of one word-repeat exercise. It flattens the lesson's words and their spoken
 * examples into one sequence of nodes, and tracks a score, a recording and a repeat flag for each
 * node. setVMain must run before setAnswer, because initAnswer sizes its arrays by numNodes and
 * lays answer scores onto nodes in that same order. After a recording, updateNodeScore stores the
 * node's score, updateAnswerNode rewrites the answer entry for the node's word, and
 * createUploadRecordJsonString serialises that entry. onExerciseEnd turns the node scores into the
 * course item's score and state, and cleanup deletes the local files.
 */
package com.dalsarex.exercise.wordsrepeat;

import android.util.Log;
import android.util.SparseIntArray;

import com.renvetix.vHw.api.answer.answer2.Answer2;
import com.renvetix.vHw.api.vmain.vmain2.VMain2;
import com.renvetix.vHw.api.vmain.vmain2.Word;
import com.renvetix.vHw.api.vmain.vmain2.WordExampleF;
import com.dalsarex.data.CourseItemVo;
import com.dalsarex.data.DataManager;
import com.dalsarex.exercise.ResFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseData {
    private static final String TAG = ExerciseData.class.getSimpleName();
    public static final int ANSWER_STATE_NO = 0; // not started
    public static final int ANSWER_STATE_PROGRESS = 1; // in progress
    public static final int ANSWER_STATE_DONE = 2; // finished
    /**
     * Course item whose score and seconds decide answerState; updateExerciseTime and onExerciseEnd
     * write results back into it.
     */
    final public CourseItemVo ci;
    public VMain2 vmain;
    public Answer2 answer;
    /**
     * Filled by getNodeCnt in node order, so entry n is the sound of node n; netfilelist is filled
     * in step with it.
     */
    public List<String> soundfilelist = null; //单词＋样例声音文件列表
    public List<String> netfilelist = null; //单词＋样例声音文件在网上的URL
    /**
     * Holds only examples of words whose examplePNG is 1; those examples get no node of their own.
     */
    public List<String> imagefilelist = null; //样例图片文件列表
    public List<Word> BasewordList = null; //单词原始数据

    /**
     * Set by initAnswer to the first unscored node; stays -1 when the answer is empty or every
     * node already has a score.
     */
    public int nLastIndex = -1; //最后未完成的下标
    public int answerState = ANSWER_STATE_NO;

    public int numWords = 0; //单词数量
    public int numNodes = 0; //单词＋样例数量

    /**
     * Nodes run word by word, each word followed by its sound examples: words A (two examples) and
     * B (none) give nodes A, A1, A2, B, so word2node = {3,1}, word2nodeid = {0,3} and
     * nodeIndex2word = {0,0,0,1}.
     */
    public int[] word2node; //单词对应的节点数组
    public int[] word2nodeid; //单词对应的节点索引数组
    public int[] nodeIndex2word;  //节点索引 -> 单词索引
    /**
     * A value of -1 means the node has no score yet; calcAverageScore and initAnswer rely on that.
     */
    public int[] scores; //评价结果数组
    public int[] isneedagain; //是否需要再响

    public ResFileInfo[] soundFileInfos; // 每个单词样例声音的文件
    public ResFileInfo[] netFileInfos; // 每个单词样例声音的URL
    public ResFileInfo[] recordFileInfos; //每个节点的录音文件信息，一一对应
    public int[] wordsIndexToId; //作业中wordId的索引
    private SparseIntArray wordsIdToIndex; //作业中wordId的索引
    public int nImageCnt;  //每个作业中图片文件的数量
    public ResFileInfo[] imageFileInfos; // 每个单词样例图片文件

    public boolean needUpdateAnswer; // 是否需要更新答案
    private boolean uploading; // 是否正在上传
    private boolean retryMode; // 重试模式下不更新总成绩


    /**
     * The derived state is also pushed to the shared DataManager, so other screens see it as soon
     * as the exercise is built.
     */
    public ExerciseData(final CourseItemVo ci) {
        this.ci = ci;
        this.updateAnswerState();

        DataManager.getInstance().setAnswerState(answerState);
    }


    /**
     * A score of 0 or more counts only together with a positive time: score 80 with 0 seconds
     * gives ANSWER_STATE_NO, and score -1 with 30 seconds gives ANSWER_STATE_PROGRESS.
     */
    private int calcAnswerState() {
        final int score = ci.getCwScore();
        final int time = ci.getCwSecond();
        return score >= 0 && time > 0 ? ANSWER_STATE_DONE : time > 0 ? ANSWER_STATE_PROGRESS : ANSWER_STATE_NO;
    }

    public void updateAnswerState() {
        answerState = calcAnswerState();
    }

    /**
     * Calling this rebuilds every node array, so it must come before setAnswer, which reads
     * numNodes.
     */
    public void setVMain(final VMain2 vmain) {
        this.vmain = vmain;
        this.initWords();
    }

    private void initWords() {
        this.BasewordList = vmain.getWordList();
        soundfilelist = new ArrayList<>();
        netfilelist = new ArrayList<>();

        //计算出需要多少个节点
        this.numWords = this.BasewordList.size();
        // Both arrays must exist before getNodeCnt, which fills them while it counts.
        this.word2node = new int[this.numWords];
        this.word2nodeid = new int[this.numWords];
        this.numNodes = this.getNodeCnt(this.BasewordList);
        this.nodeIndex2word = new int[this.numNodes];
        this.soundFileInfos = new ResFileInfo[this.numNodes];
        this.netFileInfos = new ResFileInfo[this.numNodes];
        // Expands word2node into the reverse map; with word2node {3,1} this writes nodeIndex2word
        // = {0,0,0,1}.
        int w, s, nNodeIndex = 0;
        for (w = 0; w < this.numWords; w++) {
            for (s = 0; s < this.word2node[w]; s++) {
                this.nodeIndex2word[nNodeIndex++] = w;
            }
        }
        // getNodeCnt adds exactly one sound and one net entry per counted node, so both lists hold
        // numNodes items here.
        for (w = 0; w < this.numNodes; w++) {
            this.soundFileInfos[w] = new ResFileInfo(this.soundfilelist.get(w));
            this.netFileInfos[w] = new ResFileInfo(this.netfilelist.get(w));
        }


        // getImageCnt appends to this list, so it has to be created first.
        imagefilelist = new ArrayList<>();
        this.nImageCnt = this.getImageCnt(this.BasewordList);
        this.imageFileInfos = new ResFileInfo[this.nImageCnt];


        for (w = 0; w < this.nImageCnt; w++) {
            this.imageFileInfos[w] = new ResFileInfo(this.imagefilelist.get(w));
        }
    }

    /**
     * Besides returning the node total, it fills word2node, word2nodeid, soundfilelist and
     * netfilelist, so it depends on initWords having allocated them.
     */
    public int getNodeCnt(List<Word> Wordlist) {

        int nNodeCnt = 0;
        if (Wordlist == null) return nNodeCnt;
        int i;
        int nExampleCnt;
        Word vWord;
        for (i = 0; i < Wordlist.size(); i++) {
            // The running count before adding this word is the index of its first node.
            word2nodeid[i] = nNodeCnt;
            nNodeCnt++;
            vWord = Wordlist.get(i);
            word2node[i] = 1;
            soundfilelist.add(Wordlist.get(i).getSoundFile());
            netfilelist.add(Wordlist.get(i).getNetFile());
            // Examples count as sound nodes only when the word is not an image word (examplePNG 1)
            // and has an example list.
            if (vWord.getExamplePNG() != 1 && vWord.getWordExampleList() != null) //看样例是否有图片
            {
                nExampleCnt = vWord.getWordExampleList().size();
                nNodeCnt += nExampleCnt;
                word2node[i] = nExampleCnt + 1;

                for (WordExampleF wordExample : vWord.getWordExampleList()) {
                    soundfilelist.add(wordExample.getSoundFile());
                    netfilelist.add(wordExample.getNetFile());
                }

            }
        }
        return nNodeCnt;
    }

    /**
     * Counts image examples, the complement of getNodeCnt's rule, and appends each image file in
     * word order.
     */
    public int getImageCnt(List<Word> Wordlist) {
        int nImageCnt = 0;
        if (Wordlist == null) return nImageCnt;
        int i = 0;
        int nExampleCnt = 0;
        Word vWord;
        for (i = 0; i < Wordlist.size(); i++) {
            vWord = Wordlist.get(i);
            if (vWord.getExamplePNG() == 1 && vWord.getWordExampleList() != null) {
                nExampleCnt = vWord.getWordExampleList().size();
                nImageCnt += nExampleCnt;
                for (WordExampleF wordExample : vWord.getWordExampleList()) {
                    imagefilelist.add(wordExample.getImageFile());
                }
            }
        }
        return nImageCnt;
    }


    public void setAnswer(Answer2 answer) {
        this.answer = answer;
        this.initAnswer();
    }

    /**
     * Resets every node to unscored with an empty record, then copies scores and record URLs from
     * the saved answer.
     */
    private void initAnswer() {
        int w;

        List<com.renvetix.vHw.api.answer.answer2.Word> answerWordlist = this.answer.getWordList(); //取出答案的单词节点
        //初始化节点评分数组
        this.scores = new int[this.numNodes];
        this.isneedagain = new int[this.numNodes];
        this.recordFileInfos = new ResFileInfo[this.numNodes];
        for (int i = 0; i < this.numNodes; i++) {
            this.scores[i] = -1;
            this.isneedagain[i] = 0;
            this.recordFileInfos[i] = new ResFileInfo(null);
        }
        // With an empty answer, nLastIndex and all repeat flags keep their reset values.
        if (answerWordlist.size() == 0) return;
        com.renvetix.vHw.api.answer.answer2.Word awNode;

        int nodeIndex = 0;
        int wordId = 0;
        // Matching is by position: answer word k must line up with the k-th word's nodes, and each
        // word step also consumes its example entries through initWordExampleFAnswer.
        while (wordId < answerWordlist.size() && nodeIndex < this.numNodes) {
            Log.e(TAG, " nodeIndex = " + nodeIndex + " wordId = " + wordId);
            awNode = answerWordlist.get(wordId);
            this.scores[nodeIndex] = awNode.getScore();
            String url = awNode.getRecordPath();
            if (url != null && url.length() > 0) {
                // Turns JSON-escaped slashes into plain ones, so "rec\/a.mp3" becomes "rec/a.mp3".
                url = url.replace("\\/", "/");
                this.recordFileInfos[nodeIndex].url = url;
            }
            nodeIndex++;
            nodeIndex = initWordExampleFAnswer(awNode, nodeIndex);
            wordId++;
        }

        // Nodes before the first unscored one are marked to be heard again, and the scan stops
        // there; if every node is scored, all are marked.
        for (w = 0; w < this.numNodes; w++) {
            if (this.scores[w] == -1) {
                this.nLastIndex = w;
                return;
            } else {
                this.isneedagain[w] = 1;
            }

        }
    }

    /**
     * Copies each example's score and record URL onto consecutive nodes, and returns the node
     * index just past the last example, so the caller continues from there.
     */
    private int initWordExampleFAnswer(com.renvetix.vHw.api.answer.answer2.Word node, int nodeIndex) {

        int s = 0;
        List<com.renvetix.vHw.api.answer.answer2.WordExampleF> wordExampleFList = node.getWordExampleList();
        if (wordExampleFList != null) {
            for (s = 0; s < wordExampleFList.size(); s++, nodeIndex++) {
                String url = wordExampleFList.get(s).getRecordPath();
                if (url != null && url.length() > 0) {
                    url = url.replace("\\/", "/");
                    this.recordFileInfos[nodeIndex].url = url;
                } else {
                    // Unlike the word node, an example without a path gets an explicit empty URL.
                    this.recordFileInfos[nodeIndex].url = "";
                }
                this.scores[nodeIndex] = wordExampleFList.get(s).getScore();
            }
        }
        return nodeIndex;
    }


    /**
     * Builds {"wordList":[word]} for the word owning nodeIndex, using the answer entry whose id
     * equals that word's id in BasewordList.
     */
    public String createUploadRecordJsonString(final int nodeIndex) {

        List<com.renvetix.vHw.api.answer.answer2.Word> answerWordlist = this.answer.getWordList();

        int wordId = nodeIndex2word[nodeIndex];
        int wordIdtonodeId = word2nodeid[wordId];

        com.renvetix.vHw.api.answer.answer2.Word word;
        com.renvetix.vHw.api.answer.answer2.Word node = null;

        int id = getRealWordId(wordId);
        for (int index = 0; index < answerWordlist.size(); index++) {
            word = answerWordlist.get(index);
            if (word.getWordId() == id) {
                node = word;
                break;
            }
        }

        Log.e(TAG, " id = " + node.getWordId() + " wordId = " + wordId + " wordIdtonodeId = " + wordIdtonodeId);
        JSONObject wordJo = new JSONObject();
        String jsonString = null;
        JSONArray jones;
        try {
            wordJo.put("id", this.BasewordList.get(wordId).getWordId());
            wordJo.put("result", node.getResult());
            wordJo.put("totalscore", node.getTotalscore());
            wordJo.put("recordPath", node.getRecordPath());
            List<com.renvetix.vHw.api.answer.answer2.WordExampleF> wordExampleFList = node.getWordExampleList();

            // A word node, or a word without examples, sends its own score with status 0; an
            // example node sends status 1 with every example in the answer entry.
            if ((wordExampleFList == null || wordExampleFList.size() <= 0) || wordIdtonodeId == nodeIndex) {
                wordJo.put("status", 0);
                wordJo.put("score", node.getScore());
            } else {
                wordJo.put("status", 1);
                JSONArray jaWordExampleFs = new JSONArray();
                for (int j = 0; j < wordExampleFList.size(); j++) {
                    com.renvetix.vHw.api.answer.answer2.WordExampleF wordExampleF = wordExampleFList.get(j);
                    JSONObject joWordExampleF = new JSONObject();
                    joWordExampleF.put("id", wordExampleF.getWordExampleId());
                    joWordExampleF.put("score", wordExampleF.getScore());
                    joWordExampleF.put("recordPath", wordExampleF.getRecordPath());
                    jaWordExampleFs.put(joWordExampleF);
                }
                wordJo.put("wordExampleList", jaWordExampleFs);
            }

            jones = new JSONArray();
            jones.put(wordJo);
            JSONObject jo = new JSONObject();
            jo.put("wordList", jones);
            jsonString = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }


    /**
     * Word nodes go through updateAnswerWord; example nodes first ensure an answer entry for their
     * word exists, then replace its example list.
     */
    public void updateAnswerNode(final int nodeIndex) {

        int wordId = nodeIndex2word[nodeIndex];
        int wordIdtoNodeId = word2nodeid[wordId];
        // getAnswerWord expects a one-based index and subtracts one itself, hence the +1.
        com.renvetix.vHw.api.answer.answer2.Word node = this.getAnswerWord(wordId + 1);
        if (wordIdtoNodeId == nodeIndex) // word node
        {
            this.updateAnswerWord(node, wordId, wordIdtoNodeId);
        } else //example node
        {
            // A new word entry starts from the word node's current score, and status 1 marks a
            // word that has example nodes.
            if (node == null) // create word node for example node
            {
                node = new com.renvetix.vHw.api.answer.answer2.Word();
                node.setWordId(getRealWordId(wordId));
                node.setScore(this.scores[wordIdtoNodeId]);
                node.setResult(0.0F);
                if (this.word2node[wordId] > 1) {
                    node.setStatus(1);
                } else {
                    node.setStatus(0);
                }
                node.setRecordPath("");

                // The answer's word list is replaced by this single entry.
                answer.getWordList().clear();
                answer.getWordList().add(node);
            }
            this.updateAnswerExampleF(node, wordIdtoNodeId, nodeIndex);
        }
    }

    /**
     * An existing entry keeps its best score: a new word score only replaces a higher one and
     * recomputes the total. The answer is then reduced to this one word.
     */
    private void updateAnswerWord(com.renvetix.vHw.api.answer.answer2.Word node, int wordId, int wordIdtoNodeId) {
        if (node == null) {
            node = new com.renvetix.vHw.api.answer.answer2.Word();
            node.setWordId(getRealWordId(wordId));
            node.setScore(this.scores[wordIdtoNodeId]);
            node.setResult(0.0F);
            if (this.word2node[wordId] > 1) {
                node.setStatus(1);
            } else {
                node.setStatus(0);
            }
            node.setRecordPath("");
            updateAnswerWordTotalScore(node, wordIdtoNodeId);

        } else {
            if (this.scores[wordIdtoNodeId] > node.getScore()) {
                node.setScore(this.scores[wordIdtoNodeId]);
                updateAnswerWordTotalScore(node, wordIdtoNodeId);
            }
        }
        answer.getWordList().clear();
        answer.getWordList().add(node);
    }

    /**
     * Totalscore is the rounded mean over all nodes of the word: scores 80, 90 and 75 give 245 / 3
     * = 81.67, stored as 82. Nodes not yet scored add their -1 to the sum.
     */
    private void updateAnswerWordTotalScore(com.renvetix.vHw.api.answer.answer2.Word node, final int nodeIndex) {
        int wordId = this.nodeIndex2word[nodeIndex];
        int nodestartid = this.word2nodeid[wordId];
        int totalscore = 0;
        int nodescore = this.word2node[wordId];
        for (int i = nodestartid; i < nodestartid + nodescore; i++) {
            totalscore += this.scores[i];
        }
        float s = ((float) totalscore) / ((float) nodescore);
        int ts = (int) (s + 0.5);
        node.setTotalscore(ts);
    }

    /**
     * The example list is replaced by one entry for this node only, with its real example id and
     * current score.
     */
    private void updateAnswerExampleF(com.renvetix.vHw.api.answer.answer2.Word node, int wordIdtoNodeId, int nodeIndex) {
        List<com.renvetix.vHw.api.answer.answer2.WordExampleF> wordExampleFList = new ArrayList<>();
        com.renvetix.vHw.api.answer.answer2.WordExampleF wn = new com.renvetix.vHw.api.answer.answer2.WordExampleF();
        int wordIndex = this.nodeIndex2word[nodeIndex];
        // A word whose first node is 5 maps node 7 to example index 7 - 5 - 1 = 1.
        int wordExampleIndex = nodeIndex - wordIdtoNodeId - 1;
        wn.setWordExampleId(getRealExampleId(wordIndex, wordExampleIndex));
        wn.setScore(this.scores[nodeIndex]);
        wn.setRecordPath("");
        wordExampleFList.add(wn);
        node.setWordExampleList(wordExampleFList);
        updateAnswerWordTotalScore(node, nodeIndex);
    }

    /**
     * The time arrives in milliseconds and is stored in whole seconds, so 65400 becomes 65; values
     * of 0 or less are ignored.
     */
    public void updateExerciseTime(int ntime) {
        Log.e("ExerciseData", " ntime = " + ntime);
        if (ntime > 0) {
            ci.setCwSecond(ntime / 1000);
        }
    }

    /**
     * exerciseTime is not read here; in retry mode the stored score stays untouched, but the state
     * is still recomputed.
     */
    public void onExerciseEnd(long exerciseTime) {

        if (!isRetryMode()) {
            final int avgScore = calcAverageScore();
            if (avgScore >= 0) ci.setCwScore(avgScore); // 只有全做完后，才给总成绩（平均值）
        }
        this.updateAnswerState();
    }

    /**
     * Averages each word's nodes first, rounds, then averages the word results: nodes 80 and 91
     * give 86 and a lone 70 gives 70, so the result is 78. Any unscored node makes it return -1.
     */
    public int calcAverageScore() {
        int count = 0;
        int sum = 0;
        for (int w = 0, s = 0; w < this.word2node.length; w++) {
            int wnSum = 0;
            for (s = 0; s < this.word2node[w]; s++, count++) {
                if (this.scores[count] < 0) {
                    return -1;
                }
                wnSum += this.scores[count];
            }
            float wnAvg = wnSum / (float) this.word2node[w];
            sum += (int) (wnAvg + 0.5);
        }

        // With no words this divides zero by zero, and the resulting NaN casts to 0.
        final float avg = sum / (float) this.word2node.length;
        return (int) (avg + 0.5);
    }

    /**
     * Takes a one-based word index and finds the answer entry by the word's real id; returns null
     * when none matches.
     */
    private com.renvetix.vHw.api.answer.answer2.Word getAnswerWord(int wordId) {
        List<com.renvetix.vHw.api.answer.answer2.Word> answerWordlist = this.answer.getWordList();
        int np = answerWordlist.size();
        com.renvetix.vHw.api.answer.answer2.Word _node = null;
        for (int p = 0; p < np; p++) {
            _node = answerWordlist.get(p);
            int id = getRealWordId(wordId - 1);
            if (_node.getWordId() == id) {
                return _node;
            }
        }
        return null;
    }


    /**
     * Only a positive score marks the node's recording for upload, and only while the homework has
     * not ended.
     */
    public void updateNodeScore(int index, int score) {
        int valid_score = score;
        this.scores[index] = valid_score;
        if (valid_score > 0 && !isEnd()) {
            this.recordFileInfos[index].needUpload = true;
        }
    }

    public void updateNodeAgain(int index, int again) {
        this.isneedagain[index] = again;
    }

    public void resetNodeAgain() {
        for (int i = 0; i < this.numNodes; i++) {
            this.isneedagain[i] = 0;
        }
    }


    /**
     * Counts nodes with a local file attached, whether or not that file still exists on disk.
     */
    public int getRecordCount() {
        int count = 0;
        for (ResFileInfo rec : this.recordFileInfos) {
            if (rec.file != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Deletes the local files of the sound, net, record and image entries; null arrays and entries
     * are skipped.
     */
    public void cleanup() {
        this.deleteResFileInfoFiles(this.soundFileInfos);
        this.deleteResFileInfoFiles(this.netFileInfos);
        this.deleteResFileInfoFiles(this.recordFileInfos);
        this.deleteResFileInfoFiles(this.imageFileInfos);
    }

    private void deleteResFileInfoFiles(ResFileInfo[] infos) {
        if (infos != null) {
            for (ResFileInfo i : infos) {
                if (i != null && i.file != null) {
                    i.file.delete();
                }
            }
        }
    }

    /**
     * Searches from sn inclusive and returns -1 when no later node has a recording that
     * isRecordPlayable accepts.
     */
    public int getNextValidRecordFileIndex(int sn) {
        for (int i = sn; i < this.numNodes; i++) {
            if (isRecordPlayable(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Playable means the file exists on disk and the node has a positive score.
     */
    private boolean isRecordPlayable(int index) {
        ResFileInfo r = this.recordFileInfos[index];
        return (r.file != null && r.file.exists()) && scores[index] > 0;
    }


    /**
     * Static because it depends only on the homework state held by DataManager; updateNodeScore
     * uses it to stop marking uploads.
     */
    public static boolean isEnd() {
        return DataManager.getInstance().getHomeworkState() == DataManager.HOMEWORK_STATE_END;
    }

    public void setNeedUpdateAnswer(boolean b) {
        needUpdateAnswer = b;
    }

    public void setUploading(boolean b) {
        uploading = b;
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * The inverse of isEnd: answers can be uploaded only while the homework is not ended.
     */
    public boolean canUploadAnswer() { //是否可以上传答案
        return DataManager.getInstance().getHomeworkState() != DataManager.HOMEWORK_STATE_END;
    }

    public boolean canUploadRecord() { //是否可以上传录音
        return true;
    }

    public void setNodeRecordNeedUpload(int nNodeIndex, boolean b) {
        recordFileInfos[nNodeIndex].needUpload = b;
    }

    public boolean getNodeRecordNeedUpload(int nNodeIndex) {
        return recordFileInfos[nNodeIndex].needUpload;
    }

    /**
     * A finished exercise, with a score and a time, is treated as challenge mode.
     */
    public boolean isChallengeMode() {
        return this.answerState == ANSWER_STATE_DONE;
    }

    public boolean isLastIndex(int index) {
        return index == numNodes - 1;
    }

    /**
     * Converts a position in BasewordList into the server word id that answer entries use.
     */
    private int getRealWordId(int wordid) {
        return BasewordList.get(wordid).getWordId();
    }

    /**
     * Resolves an example position within a word to its server example id, through the same lists
     * getNodeCnt walked.
     */
    private int getRealExampleId(int wordIndex, int exampleIndex) {
        return BasewordList.get(wordIndex).getWordExampleList().get(exampleIndex).getWordExampleId();
    }

    public boolean isRetryMode() {
        return retryMode;
    }

    public void setRetryMode(boolean _retryMode) {
        retryMode = _retryMode;
    }

    /**
     * A recording counts as usable only when a file is attached and holds at least 512 bytes.
     */
    public boolean recordisFine(int index) {
        boolean b = false;
        File f = recordFileInfos[index].file;
        if (f != null) {
            Log.e(TAG, "file.length() = " + f.length());
            b = f.length() >= 512L;
        }
        return b;

    }
}
