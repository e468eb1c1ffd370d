/*
 * Gives ChoiceBaseActivity a new Config with nType set to TYPE_LISTEN_CHOICE; all other behaviour
 * comes from the base class.
 */
package com.dalsarex.exercise.listeningchoice;

import com.dalsarex.exercise.singlechoice.ChoiceBaseActivity;

public class ListeningChoiceActivity extends ChoiceBaseActivity {

    @Override
    protected Config getConfig() {
        Config config = new Config();
        config.nType = TYPE_LISTEN_CHOICE;
        return config;
    }
}
