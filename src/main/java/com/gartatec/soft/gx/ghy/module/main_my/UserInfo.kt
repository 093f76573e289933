/*
 * Describes the signed-in user as read by Gson, extending BaseUserInfo with profile, level and
 * points fields and an optional nested member card. Several properties take JSON keys that differ
 * from their Kotlin names. UpdateActivity edits nickName and realName in the cached copy after a
 * successful update.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import com.custom.baselib.model.BaseUserInfo
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 用户信息
 */
class UserInfo : BaseUserInfo() {
    /**
     * 会员卡
     */
    @SerializedName("memberInfo")
    var memberInfo: MemberCard? = null

    /**
     * vipLevel keeps 0 when the JSON has no vipLevel key.
     */
    @SerializedName("vipLevel")
    var vipLevel: Int = 0

    /**
     * The JSON key account fills this mobile property.
     */
    @SerializedName("account")
    var mobile: String = ""

    /**
     * realName matches the key UpdateActivity checks before changing this field locally.
     */
    @SerializedName("realName")
    var realName: String = ""

    /**
     * The lower-case JSON key nickname is also the key UpdateActivity uses when it edits this
     * field.
     */
    @SerializedName("nickname")
    var nickName: String = ""

    /**
     * sex, avatar, integral and experience have no annotation, so Gson matches them by property
     * name unless another naming policy is set. integral and experience are kept as strings.
     */
    var sex: String = ""

    @SerializedName("sexName")
    var sexName: String = ""

    var avatar: String = ""

    var integral: String = ""

    var experience: String = ""

    /**
     * 会员卡
     */
    class MemberCard : Serializable {

        /**
         * 名字
         */
        var name: String = ""

        /**
         * 性别
         */
        var sex: String = ""

        /**
         * 性别
         */
        @SerializedName("sexName")
        var sexName: String = ""

        /**
         * 会员ID
         */
        @SerializedName("member_id")
        var memberId: String = ""

        /**
         * 部门id
         */
        @SerializedName("deptId")
        var deptId: String = ""

        /**
         * 部门名称
         */
        @SerializedName("deptName")
        var deptName: String = ""

        /**
         * 会员卡
         */
        @SerializedName("stationCard")
        var memberCard: String = ""

        /**
         * 出生年月日
         */
        @SerializedName("birthday")
        var birthday: String = ""

        /**
         * 身份证号
         */
        @SerializedName("certificateNum")
        var idCard: String = ""

        /**
         * 证件类型
         */
        @SerializedName("certificateType")
        var cardType: String = ""

    }

}
