package com.renvetix.vHw.api.common;

/*
* 提交答案是HTTP状态码
* */
public interface ResponseStatus {
    /**
     * These are boxed Integer constants; compare with equals, since == on values this large can be
     * false.
     */
    Integer REQUEST_PARAMETER_ERROR = 5000;//请求参数错误
    Integer NO_LOGIN = 5005;//用户未登录
    Integer NO_AUTH = 5006;//无权访问
}
