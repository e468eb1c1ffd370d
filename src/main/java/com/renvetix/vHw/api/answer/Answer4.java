/*
 * Answer type that adds a package-private list of answer Item entries to BaseAnswer.
 */
package com.renvetix.vHw.api.answer;

import java.util.List;

/*
 * 作业类型为连连看答案类
 * */
public class Answer4 extends BaseAnswer {

    List<Item> itemList;
}
