/*
 * Builds a VMain1 object tree from a JSON object, descending from the phase list to sentences,
 * sentence words and word examples, plus an optional role list. createVMain1 first passes the
 * object to VMainJsonParser.parseBaseVMain and stops if that returns false. It then calls the list
 * builders, each of which builds its items with the matching single-item builder. Any null below
 * is passed straight up, so the caller gets either a complete tree or null. JSONExceptions from
 * missing or mistyped required keys are caught only at the top.
 */
package com.dalsarex.data;

import com.renvetix.vHw.api.vmain.vmain1.Phase;
import com.renvetix.vHw.api.vmain.vmain1.Role;
import com.renvetix.vHw.api.vmain.vmain1.Sentence;
import com.renvetix.vHw.api.vmain.vmain1.SentenceWord;
import com.renvetix.vHw.api.vmain.vmain1.VMain1;
import com.renvetix.vHw.api.vmain.vmain1.WordExample;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract with only static methods, so it is used without instances.
 */
public abstract class VMain1JsonParser {

    private static WordExample createWordExample(JSONObject jo) throws JSONException {
        WordExample wordExample = new WordExample();
        wordExample.setWordExampleId(jo.getInt("wordExampleId"));
        // optString with a null fallback leaves a missing text as null rather than an empty
        // string.
        wordExample.setEnWordExampleText(jo.optString("enWordExampleText", null));
        wordExample.setChWordExampleText(jo.optString("chWordExampleText", null));
        return wordExample;
    }

    private static List<WordExample> createWordExampleList(JSONArray ja) throws JSONException {
        int len = ja.length();
        // Every list builder treats an empty array like a failure and returns null, which makes
        // the whole parse return null. For example, "wordExampleList": [] on a single word rejects
        // the entire document.
        if (len > 0) {
            List<WordExample> wordExampleList = new ArrayList<WordExample>(len);
            for (int i = 0; i < len; i++) {
                WordExample wordExample = createWordExample(ja.getJSONObject(i));
                if (null == wordExample)
                    return null;
                wordExampleList.add(wordExample);
            }
            return wordExampleList;
        }
        return null;
    }

    private static SentenceWord createSentenceWord(JSONObject jo) throws JSONException {
        SentenceWord sentenceWord = new SentenceWord();
        // wordId and wordPosition are required; the two texts may be missing.
        sentenceWord.setWordId(jo.getInt("wordId"));
        sentenceWord.setEnWordText(jo.optString("enWordText", null));
        sentenceWord.setChWordText(jo.optString("chWordText", null));
        sentenceWord.setWordPosition(jo.getString("wordPosition"));
        // An absent key stores a null list and is allowed. A key present with JSON null makes
        // getJSONArray throw, and an empty array fails as the list builders describe.
        if (jo.has("wordExampleList")) {
            List<WordExample> wordExampleList = createWordExampleList(jo.getJSONArray("wordExampleList"));
            if (null == wordExampleList)
                return null;
            sentenceWord.setWordExampleList(wordExampleList);
        } else {
            sentenceWord.setWordExampleList(null);
        }
        return sentenceWord;
    }

    private static List<SentenceWord> createSentenceWordList(JSONArray ja) throws JSONException {
        int len = ja.length();
        if (len > 0) {
            List<SentenceWord> sentenceWordList = new ArrayList<SentenceWord>(len);
            for (int i = 0; i < len; i++) {
                SentenceWord sentenceWord = createSentenceWord(ja.getJSONObject(i));
                if (null == sentenceWord)
                    return null;
                sentenceWordList.add(sentenceWord);
            }
            return sentenceWordList;
        }
        return null;
    }

    private static Sentence createSentence(JSONObject jo) throws JSONException {
        Sentence sentence = new Sentence();
        sentence.setId(jo.getInt("id"));
        sentence.setSoundFile(jo.optString("soundFile", null));
        // netFile is required, unlike soundFile and the texts, because getString throws when it is
        // missing.
        sentence.setNetFile(jo.getString("netFile"));
        sentence.setEnText(jo.optString("enText", null));
        sentence.setChText(jo.optString("chText", null));
        // A sentence without roleId gets -1.
        sentence.setRoleId(jo.optInt("roleId", -1));
        if (jo.has("sentenceWordList")) {
            List<SentenceWord> sentenceWordList = createSentenceWordList(jo.getJSONArray("sentenceWordList"));
            if (null == sentenceWordList)
                return null;
            sentence.setSentenceWordList(sentenceWordList);
        } else {
            sentence.setSentenceWordList(null);
        }
        return sentence;
    }

    private static List<Sentence> createSentenceList(JSONArray ja) throws JSONException {
        int len = ja.length();
        if (len > 0) {
            List<Sentence> sentenceList = new ArrayList<Sentence>(len);
            for (int i = 0; i < len; i++) {
                Sentence sentence = createSentence(ja.getJSONObject(i));
                if (null == sentence)
                    return null;
                sentenceList.add(sentence);
            }
            return sentenceList;
        }
        return null;
    }

    private static Phase createPhase(JSONObject jo) throws JSONException {
        Phase phase = new Phase();
        phase.setPhaseId(jo.getInt("phaseId"));
        // sentenceList is required and must be non-empty: a missing key throws, and an empty array
        // returns null.
        List<Sentence> sentenceList = createSentenceList(jo.getJSONArray("sentenceList"));
        if (null == sentenceList)
            return null;
        phase.setSentenceList(sentenceList);
        return phase;
    }

    private static List<Phase> createPhaseList(JSONArray ja) throws JSONException {
        int len = ja.length();
        if (len > 0) {
            List<Phase> phaseList = new ArrayList<Phase>(len);
            for (int i = 0; i < len; i++) {
                Phase phase = createPhase(ja.getJSONObject(i));
                if (null == phase)
                    return null;
                phaseList.add(phase);
            }
            return phaseList;
        }
        return null;
    }

    private static Role createRole(JSONObject jo) throws JSONException {
        Role role = new Role();
        role.setRoleId(jo.getInt("roleId"));
        role.setName(jo.getString("name"));
        // Only imageFile is optional for a role; roleId and name must be present.
        role.setImageFile(jo.optString("imageFile", null));
        return role;
    }

    private static List<Role> createRoleList(JSONArray ja) throws JSONException {
        int len = ja.length();
        if (len > 0) {
            List<Role> roleList = new ArrayList<Role>(len);
            for (int i = 0; i < len; i++) {
                Role role = createRole(ja.getJSONObject(i));
                if (null == role)
                    return null;
                roleList.add(role);
            }
            return roleList;
        }
        return null;
    }

    public static VMain1 createVMain1(JSONObject vMain) {
        try {
            VMain1 vm1 = new VMain1();
            // A false result from parseBaseVMain ends the parse with null before any phase is
            // read.
            if (!VMainJsonParser.parseBaseVMain(vm1, vMain))
                return null;
            // phaseList must exist and hold at least one phase, while roleList may be left out
            // entirely and is then stored as null.
            List<Phase> phaseList = createPhaseList(vMain.getJSONArray("phaseList"));
            if (null == phaseList)
                return null;
            vm1.setPhaseList(phaseList);
            if (vMain.has("roleList")) {
                List<Role> roleList = createRoleList(vMain.getJSONArray("roleList"));
                if (null == roleList)
                    return null;
                vm1.setRoleList(roleList);
            } else {
                vm1.setRoleList(null);
            }
            return vm1;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
