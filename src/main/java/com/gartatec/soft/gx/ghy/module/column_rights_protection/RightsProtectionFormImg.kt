/*
 * A fragment page that collects three groups of photos for a rights protection submission, each
 * shown in a three-column grid over a mutable list of image models. A group's list ends with an
 * add-image placeholder (empty path) while it has room. Tapping that slot opens the gallery with a
 * per-group request code, and onActivityResult puts the picks in front and trims the list to its
 * cap (2, cap2 or 8). The lists are the host activity model's own: loadImgInfo takes them over and
 * saveImgInfo writes them back. check() then enables submit only when group 1 has two images and
 * group 3 has one.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.fresco.helper.photoview.PhotoX
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl
import com.gartatec.soft.gx.ghy.common.GlideEngine
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnInputConfirmListener

import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

class RightsProtectionFormImg : BaseFragmentImpl(){

    /**
     * One adapter per group, each built over its group's list so that the child-click position i
     * indexes that list directly.
     */
    private lateinit var imgAdapter1: RightsProtectionImgAdapter
    private lateinit var imgAdapter2: RightsProtectionImgAdapter
    private lateinit var imgAdapter3: RightsProtectionImgAdapter


    /**
     * loadImgInfo swaps these for the host model's lists, so edits made here change the model's
     * lists in place. The empty lists created in initData only serve until then.
     */
    private lateinit var imgList1: MutableList<RightsProtectionImgModel>
    private lateinit var imgList2: MutableList<RightsProtectionImgModel>
    private lateinit var imgList3: MutableList<RightsProtectionImgModel>

    /**
     * Set in initData from mContext. It supplies basicType, entryType, the shared model and the
     * page navigation calls.
     */
    private lateinit var activity: SubmitRightsProtectionActivity
    /**
     * Each manager is both attached to its grid in init and handed to imgPreview for that group's
     * viewer.
     */
    private lateinit var layoutManager1: GridLayoutManager
    private lateinit var layoutManager2: GridLayoutManager
    private lateinit var layoutManager3: GridLayoutManager

    override fun emptyClickCallback() {

    }

    /**
     * Request codes passed to forResult in choosePhoto and matched in onActivityResult to route
     * the picked images to the right group.
     */
    private val chooseType1 = 10001
    private val chooseType2 = 10002
    private val chooseType3 = 10003

    // Group 2 holds at most 1 image for basicType 0 and 8 otherwise, as tv6 states.
    private val cap2 get() = if (activity.basicType == SubmitRightsProtectionActivity.BASIC_TYPE2) 1 else 8
    override fun errorClickCallback() {

    }

    override fun getContentRes(): Int {
        return R.layout.layout_rights_protection_img
    }

    override fun initData() {
        // This cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = mContext as SubmitRightsProtectionActivity
        imgList1 = mutableListOf()
        imgList2 = mutableListOf()
        imgList3 = mutableListOf()

        // Registering these ids is what makes taps on the description, delete and image views
        // reach the child click listener below.
        imgAdapter1 = RightsProtectionImgAdapter(imgList1).apply {
            addChildClickViewIds(R.id.item_desc,R.id.item_delete,R.id.item_iv)
        }

        imgAdapter2 = RightsProtectionImgAdapter(imgList2).apply {
            addChildClickViewIds(R.id.item_desc,R.id.item_delete,R.id.item_iv)
        }

        imgAdapter3 = RightsProtectionImgAdapter(imgList3).apply {
            addChildClickViewIds(R.id.item_desc,R.id.item_delete,R.id.item_iv)
        }

        imgAdapter1.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.item_delete -> {
                    // The one-argument checkClick drops the tap entirely in read-only entry.
                    checkClick {
                        // The placeholder has an empty path, so tapping delete on it removes
                        // nothing, but check() still runs.
                        if (imgList1[i].imgPath.isNotEmpty()) {
                            imgList1.removeAt(i)
                            // Example: [A, B] with no slot, delete A gives [B]. Size 1 is below 2
                            // and B has a path, so a slot is appended, giving [B, +]. From [A, +],
                            // deleting A leaves [+], and since its last item is the slot nothing
                            // is added.
                            if (imgList1.size < 2) {
                                if (imgList1[imgList1.size - 1].imgPath.isNotEmpty()) {
                                    imgList1.add(RightsProtectionImgModel(imgPathResId = R.mipmap.rights_protection_add_img))

                                }
                            }
                            // setList hands the same list back so the whole grid redraws after the
                            // removal.
                            imgAdapter1.setList(imgList1)
                        }
                        check()
                    }
                }
                R.id.item_desc -> {
                    checkClick {
                        // The description popup writes the entered text onto the item at position
                        // i as it was when tapped, then refreshes only that cell.
                        XPopup.Builder(mContext)
                            .autoOpenSoftInput(true)
                            .isRequestFocus(false)
                            .asInputConfirm(
                                "添加描述",
                                null,
                                null,
                                "请输入",
                                object :
                                    OnInputConfirmListener {
                                    override fun onConfirm(text: String) {
                                        val bean = imgList1[i]
                                        bean.desc = text
                                        imgAdapter1.notifyItemChanged(i)
                                    }

                                }).show()
                    }
                }

                R.id.item_iv -> {
                    // In editing mode, tapping any cell opens the picker only while the group
                    // still ends with a placeholder, that is, while it has room. In read-only mode
                    // the same tap opens the preview instead.
                    checkClick({
                        if (imgList1[imgList1.size - 1].imgPath.isNullOrEmpty()) {
                            choosePhoto(chooseType1)
                        }
                    }, {
                        imgPreview(imgList1, layoutManager1)
                    })

                }
            }
        }

        imgAdapter2.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.item_delete -> {
                    // Same flow as group 1. Here the emptiness check guards the last-item read,
                    // because with cap2 of 1 removing the only image leaves the list empty.
                    checkClick {
                        if (imgList2[i].imgPath.isNotEmpty()) {
                            imgList2.removeAt(i)
                            // Works as group 1; with a cap of 1 the list can be left empty.
                            if (imgList2.isEmpty() || imgList2[imgList2.size - 1].imgPath.isNotEmpty()) {
                                imgList2.add(RightsProtectionImgModel(imgPathResId = R.mipmap.rights_protection_add_img))
                            }
                            imgAdapter2.setList(imgList2)
                        }
                        check()
                    }
                }
                R.id.item_desc -> {
                    checkClick {
                        XPopup.Builder(mContext)
                            .autoOpenSoftInput(true)
                            .isRequestFocus(false)
                            .asInputConfirm(
                                "添加描述",
                                null,
                                null,
                                "请输入",
                                object :
                                    OnInputConfirmListener {
                                    override fun onConfirm(text: String) {
                                        val bean = imgList2[i]
                                        bean.desc = text
                                        imgAdapter2.notifyItemChanged(i)
                                    }

                                }).show()
                    }
                }

                R.id.item_iv -> {
                    checkClick({
                        // The picker opens only while the last item is a placeholder. choosePhoto
                        // relies on that to count the images already present as size - 1.
                        if (imgList2[imgList2.size - 1].imgPath.isNullOrEmpty()) {
                            choosePhoto(chooseType2)
                        }
                    }, {
                        imgPreview(imgList2, layoutManager2)
                    })
                }
            }
        }

        imgAdapter3.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.item_delete -> {
                    checkClick {
                        if (imgList3[i].imgPath.isNotEmpty()) {
                            imgList3.removeAt(i)
                            // Group 3 holds at most 8 images; otherwise this works the same as
                            // group 2, as it too can be left empty (no placeholder for basicType 0
                            // on resubmission).
                            if (imgList3.size < 8) {
                                // Example: a full list of 8 images, delete one, leaves 7 images.
                                // The last item has a path, so a slot is appended.
                                if (imgList3.isEmpty() || imgList3[imgList3.size - 1].imgPath.isNotEmpty()) {
                                    imgList3.add(RightsProtectionImgModel(imgPathResId = R.mipmap.rights_protection_add_img))
                                }
                            }
                            imgAdapter3.setList(imgList3)
                        }
                        check()
                    }

                }
                R.id.item_desc -> {
                    checkClick {
                        XPopup.Builder(mContext)
                            .autoOpenSoftInput(true)
                            .isRequestFocus(false)
                            .asInputConfirm(
                                "添加描述",
                                null,
                                null,
                                "请输入",
                                object :
                                    OnInputConfirmListener {
                                    override fun onConfirm(text: String) {
                                        val bean = imgList3[i]
                                        bean.desc = text
                                        imgAdapter3.notifyItemChanged(i)
                                    }

                                }).show()
                    }
                }

                R.id.item_iv -> {
                    checkClick({
                        if (imgList3[imgList3.size - 1].imgPath.isNullOrEmpty()) {
                            choosePhoto(chooseType3)
                        }
                    }, {
                        imgPreview(imgList3,layoutManager3)
                    })

                }
            }
        }
        // The managers are created here but only attached to the grids in init, together with the
        // adapters.
        layoutManager1 = GridLayoutManager(mContext, 3)
        layoutManager2 = GridLayoutManager(mContext, 3)
        layoutManager3 = GridLayoutManager(mContext, 3)
    }

    override fun init() {
        // BASIC_TYPE2 is the four-step flow, with one image allowed in group 2 and people_group
        // shown. Every other type is the three-step flow with eight images allowed.
        if (activity.basicType == SubmitRightsProtectionActivity.BASIC_TYPE2) {
            requireView().findViewById<TextView>(R.id.tv_next).text = "提交(4/4)"
            requireView().findViewById<TextView>(R.id.tv6).text = "请上传《法律援助申请人经济状况证明表》照片(限制1张)"
            requireView().findViewById<Group>(R.id.people_group).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_next).text = "提交(3/3)"
            requireView().findViewById<TextView>(R.id.tv6).text = "请上传《法律援助申请人经济状况证明表》照片(限制8张)"
            requireView().findViewById<Group>(R.id.people_group).visibility = View.GONE
        }
        // entry type 20003 is read-only: no submit button
        if (activity.entryType == SubmitRightsProtectionActivity.ONLY_READ) {
            requireView().findViewById<TextView>(R.id.tv_next).visibility = View.GONE
        }

        requireView().findViewById<RecyclerView>(R.id.img_rv1).layoutManager = layoutManager1
        requireView().findViewById<RecyclerView>(R.id.img_rv2).layoutManager = layoutManager2
        requireView().findViewById<RecyclerView>(R.id.img_rv3).layoutManager = layoutManager3
        requireView().findViewById<RecyclerView>(R.id.img_rv1).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.img_rv2).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.img_rv3).isNestedScrollingEnabled = false

        requireView().findViewById<RecyclerView>(R.id.img_rv1).adapter = imgAdapter1
        requireView().findViewById<RecyclerView>(R.id.img_rv2).adapter = imgAdapter2
        requireView().findViewById<RecyclerView>(R.id.img_rv3).adapter = imgAdapter3

        // lastClickTime comes from a shared common import, so a tap on either button here also
        // resets the window for the other.
        requireView().findViewById<TextView>(R.id.tv_next).apply {
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // ignore repeated taps within 800 ms
                if (currentTimeMillis - lastClickTime > 800 || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    // The lists are written to the model first so that submitRightsProtection sees
                    // the current images, placeholders included.
                    saveImgInfo()
                    activity.submitRightsProtection()
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_preview).apply {
           setOnClickListener {
               val currentTimeMillis = System.currentTimeMillis()
               // ignore repeated taps within 800 ms
               if (currentTimeMillis - lastClickTime > 800 || this is Checkable) {
                   lastClickTime = currentTimeMillis
                   activity.addFg(RightsProtectionFormCaseIntroduction())
               }
           }
        }


        // This runs last because it needs the adapters already attached and calls check(), which
        // reads tv_next from the created view.
        loadImgInfo()
    }

    fun choosePhoto(type: Int) {
        // The rationale step proceeds straight to the system dialog. Denial or "never ask again"
        // only shows a toast, and the picker block runs once both storage permissions are granted.
        withPermissionsCheck(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::choosePhotoFailed,
            onNeverAskAgain = ::choosePhotoFailed
        ) {
            // Images only, with at least one picked. Files under 100 KB are left uncompressed, the
            // camera is offered, and output is .png.
            val config = PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .minSelectNum(1)
                .imageSpanCount(4)
                .isPreviewImage(true)
                .isCompress(true)
                .minimumCompressSize(100) // 100kb以下不压缩
                .isCamera(true)
                .imageFormat(".png")

            // The limit is the cap minus the real images. Example: [A, +] gives 2 - (2 - 1) = 1,
            // and [+] gives 2 - 0 = 2. With no trailing slot, every item counts, so a full [A, B]
            // gives 0.
            if (type == chooseType1) {
                if (imgList1[imgList1.size - 1].imgPath.isNullOrEmpty()) {
                    config.maxSelectNum(2 - (imgList1.size - 1))
                } else {
                    config.maxSelectNum(2 - imgList1.size)

                }

            } else if (type == chooseType2) {
                // Opened only from the trailing placeholder, so size - 1 images are already in.
                config.maxSelectNum(cap2 - (imgList2.size - 1))
            } else if (type == chooseType3) {
                // Example: [A, B, C, +] gives 8 - 3 = 5 more images allowed.
                if (imgList3[imgList3.size - 1].imgPath.isNullOrEmpty()) {
                    config.maxSelectNum(8 - (imgList3.size - 1))
                } else {
                    config.maxSelectNum(8 - imgList3.size)

                }
            }
            config.forResult(type)

        }
    }

    private fun choosePhotoFailed() {
        toastError("没有文件读写权限!")
    }

    /**
     * Proceeds without showing any explanation, so the system permission dialog appears at once.
     */
    private fun requestPermission(request: PermissionRequest) {
        request.proceed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick leaves every list untouched and skips check().
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        val selectList = PictureSelector.obtainMultipleResult(data)
        val pickedImages = mutableListOf<RightsProtectionImgModel>()
        // Each pick uses the compressed file when one was made. Otherwise it uses androidQToPath
        // when set, else the plain path.
        for (item in selectList) {
            if (item.isCompressed) {
                pickedImages.add(RightsProtectionImgModel(item.compressPath))
            } else {
                val androidQToPath = item.androidQToPath
                if (androidQToPath.isNullOrEmpty()) {
                    pickedImages.add(RightsProtectionImgModel(item.path))
                } else {
                    pickedImages.add(RightsProtectionImgModel(item.androidQToPath))

                }
            }
        }
        // Each pick is inserted at index 0, so picks land in reverse order ahead of the existing
        // images and the slot stays last. Example: [+] plus picks A, B gives [A, +], then [B, A,
        // +]. Size 3 is above 2, so the last item (the slot) is dropped, giving [B, A].
        if (requestCode == chooseType1) {
            pickedImages.forEach {
                imgList1.add(0, it)
            }
            if (imgList1.size > 2) {
                imgList1.removeAt(imgList1.size - 1)
            }
            imgAdapter1.setList(imgList1)

        } else if (requestCode == chooseType2) {
            pickedImages.forEach {
                imgList2.add(0, it)
            }
            // Example with cap2 = 1: [+] plus pick X gives [X, +]. Size 2 is above 1, so the slot
            // is dropped, leaving [X].
            if (imgList2.size > cap2) {
                imgList2.removeAt(imgList2.size - 1)
            }
            imgAdapter2.setList(imgList2)
        } else if (requestCode == chooseType3) {
            pickedImages.forEach {
                imgList3.add(0, it)
            }
            // Example: [A..G, +] plus one pick reaches size 9, and removing the last item drops
            // the slot, leaving 8 images.
            if (imgList3.size > 8) {
                imgList3.removeAt(imgList3.size - 1)
            }
            imgAdapter3.setList(imgList3)

        }

        check()


    }

     /**
      * The button is disabled first and re-enabled only if both conditions hold, so every call
      * recomputes it from scratch. Group 2 is never checked.
      */
     fun check() {
        var flag = true
        requireView().findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.submit_btn_unenable)
        requireView().findViewById<TextView>(R.id.tv_next).isEnabled = false
        // Images go in front and the slot goes last, so a path at index 1 means two images.
        // Example: [A, +] has an empty path at index 1, so submit stays off.
        if (imgList1.size < 2 || imgList1[1].imgPath.isNullOrEmpty()) {
            flag = false
        } else if (imgList3[0].imgPath.isNullOrEmpty()) {
            flag = false
        }


        if (flag) {
            requireView().findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.submit_btn_bg)
            requireView().findViewById<TextView>(R.id.tv_next).isEnabled = flag
        }


    }

    /**
     * Only the references are assigned, so afterwards the model and this fragment hold the same
     * list objects.
     */
    fun saveImgInfo() {
        activity.model.imgList1 = imgList1
        activity.model.imgList2 = imgList2
        activity.model.imgList3 = imgList3

    }

    /**
     * A fresh model has empty lists, and each gets a single placeholder so the add tile shows.
     */
    private fun loadImgInfo(){
        activity.changeTitle("附件材料上传")
        imgList1 = activity.model.imgList1
        imgList2 = activity.model.imgList2
        imgList3 = activity.model.imgList3


        if (imgList1.isEmpty()) {
            imgList1.add(
                RightsProtectionImgModel(
                    imgPathResId = R.mipmap.rights_protection_add_img
                )
            )
        }

        if (imgList2.isEmpty()) {
            imgList2.add(RightsProtectionImgModel(imgPathResId = R.mipmap.rights_protection_add_img))
        }

        if (imgList3.isEmpty()) {
            imgList3.add(
                RightsProtectionImgModel(
                    imgPathResId = R.mipmap.rights_protection_add_img
                )
            )
        }

        // entry type 20002: append the add-image slot after existing images
        if (activity.entryType == SubmitRightsProtectionActivity.RE_SUBMIT) {
            // On resubmission the stored lists may end with real images, so a slot is restored
            // where the group still has room.
            if (imgList1[imgList1.size - 1].imgPath.isNotEmpty()) {
                imgList1.add(
                    RightsProtectionImgModel(
                        imgPathResId = R.mipmap.rights_protection_add_img
                    )
                )
            }
            // For group 2, a slot is added only while the group is below cap2. So with cap2 of 1,
            // a stored image gets no slot.
            if (imgList2.size < cap2 && imgList2[imgList2.size - 1].imgPath.isNotEmpty()) {
                imgList2.add(RightsProtectionImgModel(imgPathResId = R.mipmap.rights_protection_add_img))
            }
            if (activity.basicType != SubmitRightsProtectionActivity.BASIC_TYPE2) {
                if (imgList3[imgList3.size-1].imgPath.isNotEmpty()) {
                    imgList3.add(RightsProtectionImgModel(imgPathResId = R.mipmap.rights_protection_add_img))
                }
            }
        }
        // The adapters still hold the lists from initData, so each is pointed at the model's list
        // here.
        imgAdapter1.setList(imgList1)
        imgAdapter2.setList(imgList2)
        imgAdapter3.setList(imgList3)

        check()
    }

    override fun onDestroyView() {

        // entry type 20001: keep the entered images when leaving the page
        if (activity.entryType == SubmitRightsProtectionActivity.SUBMIT) {
            saveImgInfo()
            activity.saveRightsProtectionInfo()
        }

        super.onDestroyView()
    }

    // in the read-only entry type, run failCall instead of the editing action
    fun checkClick(invoke: () -> Unit, failCall: () -> Unit) {
        // In read-only entry only failCall runs. Otherwise only invoke runs.
        if (activity.entryType == SubmitRightsProtectionActivity.ONLY_READ) {
            failCall.invoke()
            return
        }
        invoke.invoke()
    }

    /**
     * In read-only entry this does nothing at all, so delete and description taps are disabled
     * there.
     */
    fun checkClick(invoke: () -> Unit) {
        if (activity.entryType == SubmitRightsProtectionActivity.ONLY_READ) {
            return
        }
        invoke.invoke()
    }

    /**
     * Placeholders are skipped because they have empty paths. If a group holds only its
     * placeholder, no viewer opens.
     */
    fun imgPreview(imgList: List<RightsProtectionImgModel>, layoutManager: GridLayoutManager) {
        val imagePaths = mutableListOf<String>()
        imgList.forEach {
            if (it.imgPath.isNotEmpty()) {
                imagePaths.add(it.imgPath)
            }
        }
        if (imagePaths.isNotEmpty()) {
            PhotoX
                .with(mContext)
                .setLayoutManager(layoutManager)
                .setPhotoStringList(imagePaths)
                .start()
        }
    }
}
