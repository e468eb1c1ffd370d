/*
 * Wraps a parsed VMain1 with flat arrays for index-based lookup. The constructor copies its phases
 * into an array and concatenates every phase's sentences, in phase order, into one sentence array.
 * It also builds one sound-file and one net-file ResFileInfo per sentence at the same position.
 * The lookup methods translate between phase and sentence ids and indexes by linear scans over
 * these arrays. The phase-level helpers return per-phase text, net file paths and sentence ids.
 */
package com.dalsarex.data;

import com.renvetix.vHw.api.vmain.vmain1.Phase;
import com.renvetix.vHw.api.vmain.vmain1.Sentence;
import com.renvetix.vHw.api.vmain.vmain1.VMain1;
import com.dalsarex.exercise.ResFileInfo;

import java.util.ArrayList;
import java.util.List;

public class VMain1Ex {

    protected static final String TAG = VMain1Ex.class.getSimpleName();

    public final VMain1 vmain1;
    public final Phase[] phases;
    public final Sentence[] sentences;
    public final int numPhases;
    public final int numSentences;
    /**
     * Parallel to sentences: entry i describes the sound file, and in netFileInfos the net file,
     * of sentences[i].
     */
    public final ResFileInfo[] soundFileInfos;
    public final ResFileInfo[] netFileInfos;

    public VMain1Ex(VMain1 _vmain1) {
        vmain1 = _vmain1;
        phases = createPhaseArray(vmain1);
        // Depends on phases being built first. With phases of 2 and 3 sentences the result has 5
        // entries, and the second phase's first sentence sits at index 2.
        sentences = createSentenceArray(phases);

        numPhases = phases.length;
        numSentences = sentences.length;

        soundFileInfos = new ResFileInfo[numSentences];
        netFileInfos = new ResFileInfo[numSentences];
        for (int sindex = 0; sindex < numSentences; sindex++) {
            Sentence sentence = sentences[sindex];
            soundFileInfos[sindex] = new ResFileInfo(sentence.getSoundFile());
            netFileInfos[sindex] = new ResFileInfo(sentence.getNetFile());
        }
    }

    private static Phase[] createPhaseArray(VMain1 vmain1) {
        List<Phase> plist = vmain1.getPhaseList();
        Phase[] phases = new Phase[plist.size()];
        plist.toArray(phases);
        return phases;
    }

    private static Sentence[] createSentenceArray(Phase[] phases) {
        List<Sentence> slist = new ArrayList<Sentence>();
        for (Phase phase : phases) {
            slist.addAll(phase.getSentenceList());
        }
        Sentence[] sentences = new Sentence[slist.size()];
        slist.toArray(sentences);
        return sentences;
    }

    /**
     * Linear scan in flattened order, so with duplicate ids the first occurrence wins.
     */
    public int getSentenceIndexById(int sid) { // return -1 if no match
        for (int sindex = 0; sindex < numSentences; sindex++) {
            Sentence sentence = sentences[sindex];
            if (sentence.getId() == sid) {
                return sindex;
            }
        }
        return -1;
    }

    public Sentence getSentenceById(int sid) { // return null if no match
        for (Sentence sentence : sentences) {
            if (sentence.getId() == sid) {
                return sentence;
            }
        }
        return null;
    }

    /**
     * Searches each phase's own sentence list rather than the flat array, and returns the id, not
     * the index, of the first phase holding the sentence.
     */
    public int getPhaseIdBySentenceId(int sid) { // return -1 if no match
        for (Phase phase : phases) {
            for (Sentence sentence : phase.getSentenceList()) {
                if (sentence.getId() == sid) {
                    return phase.getPhaseId();
                }
            }
        }
        return -1;
    }

    /**
     * No range check: an index outside 0..numSentences-1 throws ArrayIndexOutOfBoundsException, as
     * does getPhaseIdByIndex outside 0..numPhases-1.
     */
    public int getSentenceIdByIndex(int sindex) {
        return sentences[sindex].getId();
    }

    public int getPhaseIdByIndex(int pindex) {
        return phases[pindex].getPhaseId();
    }

    public int getPhaseIndexById(int pid) { // return -1 if no match
        for (int pindex = 0; pindex < numPhases; pindex++) {
            if (phases[pindex].getPhaseId() == pid) {
                return pindex;
            }
        }
        return -1;
    }

    // extract Text-card displayed English text for each sentence; if paragraphMode is ON,
    // join the sentences of each phase into a single paragraph.
    public String[][] extractTextCardContent(boolean paragraphMode) {
        String[][] content = new String[numPhases][];
        for (int p = 0; p < numPhases; p++) {
            List<Sentence> slist = phases[p].getSentenceList();
            int ns = slist.size();
            content[p] = new String[ns];
            for (int s = 0; s < ns; s++) {
                content[p][s] = slist.get(s).getEnText();
            }
        }
        // Each phase is replaced by a one-element array of its texts joined with single spaces,
        // e.g. ["Hi.", "How are you?"] becomes ["Hi. How are you?"]. Reading texts[0] requires
        // every phase to have at least one sentence.
        if (paragraphMode) {
            for (int i = 0; i < content.length; i++) {
                String[] texts = content[i];
                String tmp = texts[0];
                for (int k = 1; k < texts.length; k++)
                    tmp += " " + texts[k];
                content[i] = new String[]{tmp};
            }
        }
        return content;
    }

    public String[] getNetFilePathsByPhaseIndex(int pindex) {
        List<Sentence> slist = phases[pindex].getSentenceList();
        int ns = slist.size();
        String[] paths = new String[ns];
        for (int i = 0; i < ns; i++) {
            Sentence sentence = slist.get(i);
            int sid = sentence.getId();
            // Maps the sentence back to its flat index through its id to reach netFileInfos, so
            // duplicate sentence ids resolve to the first match in flattened order.
            int sindex = getSentenceIndexById(sid);
            paths[i] = netFileInfos[sindex].file.getAbsolutePath();
        }
        return paths;
    }

    public int getSentenceCountByPhaseIndex(int pindex) {
        return phases[pindex].getSentenceList().size();
    }

    public int[] getPhaseIds() {
        int[] pids = new int[numPhases];
        for (int pindex = 0; pindex < numPhases; pindex++) {
            pids[pindex] = phases[pindex].getPhaseId();
        }
        return pids;
    }

    public int[] getPhaseSentenceIdsByIndex(int pindex) {
        Phase phase = phases[pindex];
        List<Sentence> slist = phase.getSentenceList();
        int ns = slist.size();
        int[] sids = new int[ns];
        for (int sindex = 0; sindex < ns; sindex++) {
            sids[sindex] = slist.get(sindex).getId();
        }
        return sids;
    }

}
