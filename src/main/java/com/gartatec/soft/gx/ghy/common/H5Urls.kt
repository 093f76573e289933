/*
 * Collects web page addresses as compile-time string constants. A few entries are complete http or
 * https URLs. Most are relative routes or query fragments that only work once joined to a base
 * address. Entries that share a prefix differ only in a trailing number or query, such as the
 * mapMode and actInteract/list routes.
 */
package com.gartatec.soft.gx.ghy.common

object H5Urls {
    const val WEATHER_URL = "http://wx.weather.com.cn/jsyb/"
    /*法律服务 信息*/
    const val FU_DT = "mapService"
    const val LEGAL_ADVICE_URL = "http://legal-test.example/home/public/auth?uid={2}&remark=REMARK_PLACEHOLDER&redirect=/home/user/index"
    const val LEGAL_LAWYER_CONSULTATION = "http://legal.example/home/lawyer/login.html"
    const val LEGAL_LAWYER_CONSULTATION_TEST = "http://legal-test.example/home/lawyer/login.html"
    /**
     * These three entries and the next one share the same host and port 8843, and differ only in
     * path and query.
     */
    const val XL_GAX  = "https://h5.union.example:8843/xlguanai/#/home" //心理关爱
    const val  LM101="https://h5.union.example:8843/laomo?from=service" //老模群团
    const val  LM102="https://h5.union.example:8843/laomo/articleList?detailId=1569948307977142274" //老模工程
    const val  LM103="https://h5.union.example:8843/laomo/certificate?from=service" //民族品牌
    /**
     * Entries beginning with s=/w1/ have no scheme or host, and are written as a query-string
     * fragment rather than a path.
     */
    const val GW_XX="s=/w1/Job/Wap/searchJob.html"
    const val REGISTER_AGREEMENT_URL="rules"
    const val XS_TP="s=/w1/Vote/Wap/voteList.html"
    const val LAWYER_ASSISTANCE_URL="lawyerConsultation"
    const val MY_COLLECT="myInfo/collection"
    const val LM_GJ="s=/w1/Lamor/Wap/index.html"
    const val WS_JH="initiate/jianhui?from=service" //网上建会
    const val WT_HD="actInteract?from=service"
    const val ZX_XX="s=/w1/Online/Wap/online_learning.html"
    const val WS_ZP="s=/w1/Job/Wap/index"
    const val ZPH="s=/w1/Job/Wap/jobFair.html"
    const val ZG_SW="user/learn/client/login"
    const val LX_WM="myInfo/contactUs"  //联系我们
    const val JF_QD="signIn/myPoints"  //签到与积分规则
    const val JY_FW="http://jobs.example"  //就业服务
    /**
     * The actInteract/list routes differ only in the number, with 9, 10 and 11 used here, and each
     * has from=service appended.
     */
    const val XX_HD="actInteract/list/10?from=service"  //教育培训
    /**
     * The mapMode routes 1 to 5 share one path and differ only in the number, with from=service
     * appended to each.
     */
    const val HC_SJ="mapMode/1?from=service"  //公益青蓝 爱心城市地图
    const val NL_YZ="mapMode/2?from=service"  // 女职创业 女建工妆地图
    const val NZG_GAS="mapMode/3?from=service"  //广西女工风 女工
    const val AX_YZ="mapMode/4?from=service"  // 爱心驿站
    const val KN_BF="mapMode/5?from=service"
    const val HD_HD="actInteract"  // 活动
    const val ZH="signIn?from=service"  //  签到
    const val GH_FW="LUservice"  //工会服务
    const val YQ_HD="actInteract/list/9?from=service"  //援企行动
    const val CD_YY="staffHouse/1?from=service"  //厂长接待日
    /*征集*/
    const val ZJ_HD="actInteract/list/11?from=service"  //征集活动
    const val RH_ZH="initiate"  //入会征集
    const val RH_SQ="initiate/ruhui?from=service"  //入会申请
    const val RH_SQ_PROGRESS="initiate/acceptProgress"  //入会申进度
    const val HY_RZ="initiate/memberCertification?from=service"  //会员认证

    const val FL_JQR="http://robot.example/#/ask" //法律服务机器人
    const val HL_FW="blindDate"  //婚恋服务

}
