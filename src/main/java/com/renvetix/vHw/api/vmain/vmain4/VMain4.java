package com.renvetix.vHw.api.vmain.vmain4;

import com.renvetix.vHw.api.vmain.BaseVMain;

import java.util.List;

/*
 * cwType 对应 VMain4 cwType 4 : 连连看
 * cwType 对应 VMain2 cwType 2 : 听读词汇想像力
 * */
public class VMain4 extends BaseVMain {
    /**
     * Item here is vmain4.Item; Answer4 uses the separate answer.Item.
     */
    List<Item> itemList;
}
