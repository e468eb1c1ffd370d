/*
 * Supplies ChoiceBaseActivity with a Config whose nType is TYPE_SINGLE_CHOICE, and inherits
 * everything else.
 */
package com.dalsarex.exercise.singlechoice;

public class SingleChoiceActivity extends ChoiceBaseActivity
{
    public SingleChoiceActivity()
    {
    }
    
    @Override
    protected Config getConfig()
    {
        Config cfg = new Config();
        cfg.nType = TYPE_SINGLE_CHOICE;
        return cfg;
    }  
}
