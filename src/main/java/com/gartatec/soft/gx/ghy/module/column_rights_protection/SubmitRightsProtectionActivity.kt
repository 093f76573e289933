/*
 * Collects a rights-protection legal aid application, restores it as a draft, and submits it as a
 * multipart request. initData loads the model, either from the disk-cached draft on a first
 * submission or from the "info" extra otherwise, and builds the three option lists. init then uses
 * those lists, so initData must run first. On a first submission, init chains one MyDialog through
 * a scope notice, the reason, the form and the applicant type, filling model codes and basicType
 * before the basic fragment loads. submitRightsProtection turns the model into parts through
 * getParamsMap, and on success clears the draft and shows a success dialog.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.model.DictModel
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.gartatec.soft.gx.ghy.weight.MyDialog
import com.custom.baselib.network.HttpRepository
import com.google.gson.Gson
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder

class SubmitRightsProtectionActivity : BaseActivityImpl() {

    /**
     * The three entry types decide where the model comes from and whether the selection dialogs
     * run. The "id" field is sent only for RE_SUBMIT.
     */
    companion object {

        const val SUBMIT = 20001 // 初次提交
        const val RE_SUBMIT = 20002 // 重新提交
        const val ONLY_READ = 20003 // 仅查看

        const val RIGHTS_PROTECTION_INFO = "rights_protection_info"

        /**
         * These values are sent as "type" in paramJson and choose the field group in getParamsMap.
         * They do not follow declaration order: TYPE1 is 1, TYPE2 is 0 and TYPE3 is 2.
         */
        const val BASIC_TYPE1 = 1
        const val BASIC_TYPE2 = 0
        const val BASIC_TYPE3 = 2

        /**
         * info defaults to an empty string, so the extra always exists. For non-SUBMIT entries, an
         * empty info yields a fresh model rather than a crash.
         */
        fun start(context: Context, type: Int, info: String = "") {
            Intent(context, SubmitRightsProtectionActivity::class.java).apply {
                putExtra("type", type)
                putExtra("info", info)
            }.run {
                context.startActivity(this)
            }
        }
    }

    /**
     * Assigned in initData through getRightsProtectionInfo. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var model: RightsProtectionModel

    private lateinit var basicFragment: RightsProtectionFormBasic

    private lateinit var myDialog: MyDialog

    /**
     * Set to true when submitRightsProtection starts, and nothing here sets it back. From then on
     * saveRightsProtectionInfo skips caching, so a draft is not written back once submission has
     * begun.
     */
    private var submitting = false

    /**
     * Each list holds a dialog's options. A selected position indexes the list and its code goes
     * into the model; a restored position marks that entry as preselected.
     */
    private lateinit var typeList1: MutableList<DictModel>
    private lateinit var typeList2: MutableList<DictModel>
    private lateinit var typeList3: MutableList<DictModel>

    /**
     * Chosen by the dialog chain on first submission, or taken from model.formType otherwise.
     */
    var basicType = BASIC_TYPE1

    var entryType = SUBMIT

    override fun isShowBack(): Boolean {
        return true
    }

    override fun getContentRes(): Int {
        return R.layout.layout_submit_rights_protection
    }

    override fun initData() {
        // A missing extra falls back to SUBMIT, which reads the cached draft.
        entryType = intent.getIntExtra("type", SUBMIT)
        // Must run before the lists are built, because the preselection below reads
        // model.reasonPos, shapePos and peoplePos.
        getRightsProtectionInfo()

        typeList1 = ArrayList()
        typeList1.add(DictModel("劳动合同", "110"))
        typeList1.add(DictModel("工伤", "120"))
        typeList1.add(DictModel("工资", "130"))
        typeList1.add(DictModel("社会保险", "140"))
        typeList1.add(DictModel("休息休假", "150"))
        typeList1.add(DictModel("退休", "160"))
        typeList1.add(DictModel("企业改制破产", "170"))
        typeList1.add(DictModel("解除合同", "180"))
        typeList1.add(DictModel("其他", "190"))
        // -1 means nothing was chosen. Any other restored value must be a valid index (0 to 8
        // here), or the list access throws.
        if (-1 != model.reasonPos) {
            typeList1[model.reasonPos].isSelect = true
        }
        typeList2 = ArrayList()
        typeList2.add(DictModel("协商、调解代理", "1"))
        typeList2.add(DictModel("法律文书代写", "2"))
        typeList2.add(DictModel("劳动仲裁代理", "3"))
        typeList2.add(DictModel("诉讼代理", "4"))
        typeList2.add(DictModel("强制执行代理", "5"))
        if (-1 != model.shapePos) {
            typeList2[model.shapePos].isSelect = true
        }
        typeList3 = ArrayList()
        typeList3.add(DictModel("农民工", "0"))
        typeList3.add(DictModel("未成年人", "1"))
        typeList3.add(DictModel("残疾人", "2"))
        typeList3.add(DictModel("女职工", "3"))
        typeList3.add(DictModel("老年人", "4"))
        typeList3.add(DictModel("其他", "5"))
        if (-1 != model.peoplePos) {
            typeList3[model.peoplePos].isSelect = true
        }

        // Only created here; init adds it to the container.
        basicFragment = RightsProtectionFormBasic.newInstance()
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

    override fun init() {
        setTitle("基本信息")
        addFg(basicFragment)
        // Only a first submission walks through the dialogs. Other entries reuse the form type
        // stored with the model.
        if (entryType == SUBMIT) {
            myDialog = MyDialog.Builder(this)
                .setTitle("法律援助范围")
                .setContentRes(R.string.submit_rights_protection_content)
                .setDescRes(R.string.submit_rights_protection_desc)
                .setConfirmText("已阅读,下一步")
                .setHasNext(true)
                .setCloseListener {
                    // Closing the scope notice finishes the activity, abandoning the application
                    // at its first step.
                    finish()
                }
                .setConfirmListener {
                    // Each confirm reconfigures the same dialog through its builder and refreshes
                    // it with the next list via update. The listener receives -1 when nothing is
                    // selected. For example, picking "工伤" at position 1 stores reasonPos 1 and
                    // typeReason "120".
                    myDialog.builder
                        .setTitle("法律援助事由")
                        .setConfirmText("下一步")
                        .setHasNext(true)
                        .setConfirmListener { position ->
                            if (-1 == position) {
                                toastNormal("请选择援助事由")
                            } else {
                                model.reasonPos = position
                                model.typeReason = typeList1[position].code
                                myDialog.builder
                                    .setTitle("法律援助形式")
                                    .setHasNext(true)
                                    .setConfirmListener { position ->
                                        if (-1 == position) {
                                            toastNormal("请选择援助形式")
                                        } else {
                                            model.shapePos = position
                                            model.typeShape = typeList2[position].code
                                            // Position 0 ("协商、调解代理", code "1") skips the
                                            // applicant-type step and uses BASIC_TYPE1. Every
                                            // other form goes on to ask the applicant type.
                                            if (position == 0) {
                                                myDialog.dismiss()
                                                basicType = BASIC_TYPE1
                                                basicFragment.loadBasicInfo()
                                            } else {
                                                myDialog.builder
                                                    .setTitle("申请人员类型")
                                                    .setHasNext(true)
                                                    .setConfirmListener {
                                                        if (-1 == it) {
                                                            toastNormal("请选择申请人员类型")
                                                        } else {
                                                            myDialog.dismiss()
                                                            model.peoplePos = it
                                                            model.typePeople = typeList3[it].code
                                                            // Only the last entry, "其他" (index 5, code "5"),
                                                            // selects BASIC_TYPE3. Any other type selects
                                                            // BASIC_TYPE2; for example "女职工" at index 3 gives
                                                            // BASIC_TYPE2, which later sends the family and
                                                            // contacts fields.
                                                            if (it == typeList3.size - 1) {
                                                                basicType = BASIC_TYPE3
                                                                basicFragment.loadBasicInfo()
                                                            } else {
                                                                basicType = BASIC_TYPE2
                                                                basicFragment.loadBasicInfo()
                                                            }
                                                        }
                                                    }
                                                    .update(typeList3)
                                            }
                                        }
                                    }
                                    .update(typeList2)
                            }
                        }
                        .update(typeList1)
                }.create()
            myDialog.show()
        } else {
            // Restores the form type saved in the model, so getParamsMap picks the same field
            // group as before.
            basicType = model.formType
        }
    }

    fun changeTitle(title: String) {
        setTitle(title)
    }

    /**
     * Replaces whatever is in basic_container and tags the fragment with its simple class name.
     * commitAllowingStateLoss lets the commit run even after state has been saved, at the cost of
     * possibly losing it on restore.
     */
    fun addFg(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.basic_container, fragment, fragment.javaClass.simpleName)
            .commitAllowingStateLoss()
    }

    /**
     * Serializes the whole model as JSON under RIGHTS_PROTECTION_INFO, the same key
     * getRightsProtectionInfo reads back for SUBMIT entries.
     */
    fun saveRightsProtectionInfo() {
        if (!submitting) {
            val gson = Gson()
            CacheDiskStaticUtils.put(RIGHTS_PROTECTION_INFO, gson.toJson(model))
        }
    }

    /**
     * 获取法律援助申请书内容
     * */
    private fun getRightsProtectionInfo() {
        // A missing cache entry becomes an empty string, which leads to a new model. For other
        // entries, the !! throws only if the "info" extra is absent, and start always sets it.
        val info = if (entryType == SUBMIT) {
            CacheDiskStaticUtils.getString(RIGHTS_PROTECTION_INFO) ?: ""
        } else {
            intent.getStringExtra("info")!!
        }
        if (info.isNotEmpty()) {
            val gson = Gson()
            model = gson.fromJson(info, RightsProtectionModel::class.java)
        } else {
            model = RightsProtectionModel()
        }
    }

    /**
     * Any failure goes to the handler, which hides loading and shows the error message. The draft
     * is removed only on the success path, so a failed submit keeps it in the cache.
     */
    fun submitRightsProtection(): Job = launch(CustomExceptionHandler {
        hideLoading()
        toastError(it.msg)
    }) {
        submitting = true
        showLoading()
        // The parameter building, including file bodies, and the network call run on the io
        // context. The lines after it resume on the launching context for UI work.
        withContext(io) {
            val api = HttpRepository.getApiService(Api::class.java)
            val params = getParamsMap()
            api.submitRightsProtection(params)
        }
        // Runs only after the request has returned. This ordering matters because file parts read
        // their files when the body is written, and files in the picture cache would already be
        // gone if deleted earlier.
        PictureFileUtils.deleteCacheDirFile(mContext, PictureMimeType.ofImage())
        EventBus.getDefault().post(EventType(MyConstants.SUBMIT_RIGHTS_PROTECTION))
        hideLoading()
        CacheDiskStaticUtils.remove(RIGHTS_PROTECTION_INFO)
        SubmitSuccessDialog(mContext) {
            finish()
        }.show()
    }

    /**
     * Returns the file parts for local images, plus one final "paramJson" form part that carries
     * every text field and the already-remote image references.
     */
    fun getParamsMap(): MutableList<MultipartBody.Part> {
        val parts: ArrayList<MultipartBody.Part> = ArrayList()

        val paramJsonObject = JSONObject().apply {
            // Only a resubmission identifies the existing record.
            if (entryType == RE_SUBMIT) {
                put("id", model.id)
            }
            put("type", basicType)
            put("shape", model.typeShape)
            put("cause", model.typeReason)
            put("personType", model.typePeople)
            put("name", model.sqr)
            put("certificateNum", model.sfZh)
            // Only exactly "男" maps to "1". Anything else, including an empty value, is sent as
            // "2".
            put("sex", if (model.xb == "男") {
                "1"
            } else {
                "2"
            })
            // Strips dashes, so "1990-05-01" becomes "19900501".
            put("birthday", model.csNy.replace("-", ""))
            put("nation", model.mzCode)
            put("mobile", model.lxDh)
            put("domicilePlace", model.hjd)
            put("occupation", model.zy)
            // TYPE1 and TYPE3 share the work unit and address fields, and TYPE3 adds the income
            // fields. TYPE2 sends the home and family fields instead, plus a contacts array.
            when (basicType) {
                BASIC_TYPE1 -> {
                    put("workUnit", model.gzDw)
                    put("address", model.zsd)
                    put("unitAddress", model.ygSzd)
                }
                BASIC_TYPE2 -> {
                    put("unitAddress", model.ygSzd)
                    put("homeAddress", model.jtZz)
                    put("zipCode", model.yb)
                    put("tel", model.jtDh)
                    put("familyNumber", model.jtRs)
                    put("familyMonthlyIncome", model.jtYsr)
                    put("familyMonthlyAvgIncome", model.sqrJtRjSr)
                    put("familyIncomeCondition", model.jtSrQk)
                    val contacts = JSONArray()
                    // With an empty peopleList, an empty contacts array is still sent.
                    for (people in model.peopleList) {
                        contacts.put(JSONObject().apply {
                            put("name", people.xm)
                            put("age", people.nl)
                            put("relation", people.ybrGxCode)
                            put("unit", people.dwMc)
                            put("tel", people.lxFs)
                            put("monthlyIncome", people.ysr)
                        })
                    }
                    put("contacts", contacts)
                }
                BASIC_TYPE3 -> {
                    put("workUnit", model.gzDw)
                    put("address", model.zsd)
                    put("unitAddress", model.ygSzd)
                    put("monthlyIncome", model.sqrYpjSr)
                    put("familyMonthlyAvgIncome", model.sqrJtRjSr)
                }
            }
            put("caseReason", model.aqJsqLy)

            // 户口簿材料
            val residenceBooklet = JSONArray()
            model.imgList1.forEachIndexed { index, imageModel ->
                if (imageModel.imgPath.isNotEmpty()) {
                    if (!imageModel.imgPath.startsWith("http://")
                        && !imageModel.imgPath.startsWith("https://")
                    ) {
                        val file = File(imageModel.imgPath)
                        // Each local file becomes its own request body, and the field name
                        // (residenceBooklet, income or evidence plus index) tells the groups
                        // apart.
                        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                        val part = MultipartBody.Part.createFormData(
                            "residenceBooklet$index",
                            if (imageModel.desc.isEmpty()) {
                                "NONE_DESC$index.png"
                            } else {
                                // The desc gets the index and ".png" appended and is then
                                // URL-encoded. For example, desc "a b" at index 2 becomes
                                // "a+b2.png".
                                URLEncoder.encode("${imageModel.desc}$index.png", "UTF-8")
                            },
                            requestBody
                        )
                        parts.add(part)
                    } else {
                        residenceBooklet.put(JSONObject().apply {
                            put("path", imageModel.imgPath)
                            put("desc", imageModel.desc)
                        })
                    }
                }
            }
            // The path array is added only when at least one remote image exists. Otherwise the
            // key is left out of paramJson entirely.
            if (residenceBooklet.length() > 0) {
                put("residenceBookletPath", residenceBooklet)
            }
            // 经济困难证明材料
            val income = JSONArray()
            // Same local-versus-remote split as above, for the second image list, using "income"
            // part names and the "incomePath" key.
            model.imgList2.forEachIndexed { index, imageModel ->
                if (imageModel.imgPath.isNotEmpty()) {
                    if (!imageModel.imgPath.startsWith("http://")
                        && !imageModel.imgPath.startsWith("https://")
                    ) {
                        val file = File(imageModel.imgPath)
                        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                        val part = MultipartBody.Part.createFormData(
                            "income$index",
                            if (imageModel.desc.isEmpty()) {
                                "NONE_DESC$index.png"
                            } else {
                                URLEncoder.encode("${imageModel.desc}$index.png", "UTF-8")
                            },
                            requestBody
                        )
                        parts.add(part)
                    } else {
                        income.put(JSONObject().apply {
                            put("path", imageModel.imgPath)
                            put("desc", imageModel.desc)
                        })
                    }
                }
            }
            if (income.length() > 0) {
                put("incomePath", income)
            }
            // 证据信息
            val evidencePath = JSONArray()
            // Same split for the third image list, using "evidence" part names and the
            // "evidencePath" key.
            model.imgList3.forEachIndexed { index, imageModel ->
                if (imageModel.imgPath.isNotEmpty()) {
                    if (!imageModel.imgPath.startsWith("http://")
                        && !imageModel.imgPath.startsWith("https://")
                    ) {
                        val file = File(imageModel.imgPath)
                        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                        val part = MultipartBody.Part.createFormData(
                            "evidence$index",
                            if (imageModel.desc.isEmpty()) {
                                "NONE_DESC$index.png"
                            } else {
                                URLEncoder.encode("${imageModel.desc}$index.png", "UTF-8")
                            },
                            requestBody
                        )
                        parts.add(part)
                    } else {
                        evidencePath.put(JSONObject().apply {
                            put("path", imageModel.imgPath)
                            put("desc", imageModel.desc)
                        })
                    }
                }
            }
            if (evidencePath.length() > 0) {
                put("evidencePath", evidencePath)
            }
        }
        // Added last as a plain form field whose value is the whole JSON object as a string.
        val paramJson = MultipartBody.Part.createFormData("paramJson", paramJsonObject.toString())
        parts.add(paramJson)
        return parts
    }

    /**
     * Finishes directly without calling the superclass, so the default back handling, such as
     * popping the fragment back stack, does not run.
     */
    override fun onBackPressed() {
        finish()
    }
}
