/*
 * Holds shared string keys, default city values, the page size and integer event codes in one
 * constants object. The string keys name cached entries, such as the login phone and search
 * history. The codes from 20000 to 20015 tell refresh and update events apart.
 */
package com.gartatec.soft.gx.ghy.common

object MyConstants {
    /**
     * sp
     */
    const val LOGIN_PHONE_KEY = "cache_phone"
    const val CITY_KEY="CITY_KEY"
    const val CITY_NAME="CITY_NAME"
    /**
     * This is the default code paired with DEFAULT_CITY_NAME, so changing one means changing the
     * other.
     */
    const val DEFAULT_CITY_CODE="450100"
    const val DEFAULT_CITY_NAME="南宁"
    const val SERVICE_CACHE_NAME="service_history"
    const val REGISTER_KEY="push_register_key"
    const val MAIN_SEARCH_KEY="main_search_cache"
    const val REGISTER_COLUMN="register_column"
    const val UN_REGISTER_COLUMN="un_register_column"
    /**
     * global
     */
    const val PAGE_SIZE=10
    /**
     * Each code from 20000 to 20015 appears only once here, so a new event should take an unused
     * value to stay distinct.
     */
    const val CHANGE_COMMENT_ITEM_REPLY=20003   //评论和回复更新item
    const val CHANGE_COMMENT_ITEM_ZAN=20002    //评论和回复点赞更新item
    /**
     * This constant and the next two carry the same comment, yet they hold separate codes from
     * 20012 to 20014.
     */
    const val REFRESH_WORKS_LIST_ZAN=20012     //稿件列表 更新点赞数和评论数
    const val REFRESH_WORKS_LIST_UN_ZAN=20013     //稿件列表 更新点赞数和评论数
    const val REFRESH_WORKS_LIST_DATA=20014     //稿件列表 更新点赞数和评论数
    const val CHANGE_CITY_REFRESH=20001
    const val REFRESH_IFM_MAIN=20000     //首页信服的
    const val IFM_COLLECT_CODE=20004        //收藏
    const val SUBMIT_RIGHTS_PROTECTION=20005    //维权
    const val SUBMIT_QUESTION_CONSULTATION=20006    //发布问题
    const val SUBMIT_TG=20007    //投稿通知首页
    const val REFRESH_JZ_DATA=20008    //发布evaluate通知首页
    const val FINISH_LOGIN=20009    //结束登录页面
    const val REFRESH_SOLICITATION_ACTIVITY_MY_LIST=20011   //发布成功通知稿件列表刷新
    const val REFRESH_MANUSCRIPT_LIST=20010
    const val REFRESH_NEWS_DETAIL_IS_SHUT=20015   //更新新闻详情是否禁止评论、回复、投稿、点赞刷新
}
