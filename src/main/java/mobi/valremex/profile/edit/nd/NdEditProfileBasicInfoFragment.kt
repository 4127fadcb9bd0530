/*
 * Shows the current user's profile details as photo, name, gender and birthday rows, and lets the
 * user change the name, gender and birthday through bottom-sheet dialogs. onCreate copies the
 * details object and the user's userId from the current warehouse user. onCreateView finds the row
 * views and calls refreshRows, which binds every row from profile. Each dialog listener writes the
 * picked value into the shared profile object and passes it to warehouse.saveProfileSettings. Rows
 * are rebound only when onWarehouseChanged receives this fragment's own warehouse, and
 * onSettingsChanged asks that warehouse to reload.
 */
package mobi.valremex.profile.edit.nd

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.core2.DateUtils2
import mobi.valremex.app.CoreApplication
import mobi.valremex.app.CoreFragment
import app.pagination.Warehouse
import androidx.core.content.res.ResourcesCompat
import app.social.ProfileEditPage
import app.social.SettingsChangeListener
import listeners.ClickListener
import app.user.FullUser
import app.user.ProfileDetails
import app.chat.media.ClipboardHelper
import app.chat.media.DimensionUtils
import app.chat.media.RtlDrawableUtils
import app.chat.media.StringHelper
import java.util.Calendar

class NdEditProfileBasicInfoFragment : CoreFragment(), SettingsChangeListener {
    /**
     * Dialog listeners edit this object in place before saving. The bind and dialog methods
     * dereference it with !!, so it must be set in onCreate before they run.
     */
    var profile: ProfileDetails? = null
    /**
     * Filled from the user's userId in onCreate. It is shown as the photo row's text and copied to
     * the clipboard when that row is tapped.
     */
    private var photoUri: String? = null
    var photoRow: View? = null
    /**
     * Backing value for getWarehouse. It stays null until the first call and is then reused on
     * every later call.
     */
    private var cachedWarehouse: ProfileEditPage? = null

    var nameRow: ViewGroup? = null
    var genderRow: ViewGroup? = null
    var birthdayRow: ViewGroup? = null

    private fun bindPhotoRow() {
        val photoRowTitle =
            photoRow?.findViewById<TextView>(2131362929)
        val photoRowAnswer =
            photoRow?.findViewById<EditText>(2131362928)
        photoRowTitle?.setText(2132017822)
        photoRowAnswer?.setText(photoUri)
        RtlDrawableUtils.setCompoundDrawablesRtl(
            nonNullContext,
            photoRowAnswer,
            0,
            0,
            2131230925,
            0
        )
        photoRowAnswer?.setCompoundDrawablePadding(DimensionUtils.dpToPx(nonNullContext, 4))
        photoRowAnswer?.setTextColor(ResourcesCompat.getColor(resources, 2131099712, null))
        // With focus turned off the field can't be typed into, and a tap only reaches the click
        // listener.
        photoRowAnswer?.isFocusable = false
        photoRowAnswer?.setOnClickListener(object : ClickListener() {
            override fun onViewClicked(view: View) {
                // The value is read when the row is tapped. With no value a tap does nothing, and
                // the null check is what allows the cast to String below.
                if (photoUri != null) {
                    ClipboardHelper.copy(
                        photoRowAnswer,
                        photoUri as String
                    )
                }
            }
        })
    }

    /**
     * Does nothing while profile is null, for example when the warehouse had no user in onCreate.
     * The photo row appears only when the details carry a redeemUrl; otherwise it is set to GONE
     * so it takes no space.
     */
    private fun refreshRows() {
        if (profile != null) {
            if (profile!!.redeemUrl != null) {
                photoRow?.visibility = View.VISIBLE
                bindPhotoRow()
            } else {
                photoRow?.visibility = View.GONE
            }
            bindNameRow()
            bindGenderRow()
            bindBirthdayRow()
        }
    }

    override fun onWarehouseChanged(sender: Warehouse) {
        // This is a reference check, so changes from any other warehouse skip the rebind and go
        // straight to super.
        if (sender === warehouse) {
            refreshRows()
        }
        super.onWarehouseChanged(sender)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no user here, profile stays null and refreshRows draws nothing.
        if (warehouse.user != null) {
            profile = (warehouse.user as FullUser).details
            photoUri = (warehouse.user as FullUser).userId
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(2131558649, container, false)
        // The rows are looked up once and kept in fields, so later refreshes reuse them.
        if (v != null) {
            nameRow =
                v.findViewById(2131363152)
            photoRow =
                v.findViewById(2131363160)
            genderRow =
                v.findViewById(2131363150)
            birthdayRow =
                v.findViewById(2131363148)
            // This is the first bind; later binds come from onWarehouseChanged.
            refreshRows()
        }
        return v
    }

    // Resolved lazily from the application's registry on first access
    override fun getWarehouse(): ProfileEditPage {
            if (cachedWarehouse == null) {
                cachedWarehouse = CoreApplication.getInstance().getProfileProvider().getCurrentProfile()
            }
            return cachedWarehouse!!
        }

    private fun showBirthdayPicker() {
        val profileDetails = profile
        if (profileDetails != null) {
            // Seeds the sheet with the stored year, the zero-based Calendar month and the day of
            // month.
            val fragment = NdChangeBirthdateBottomSheetDialog.newInstance(
                profileDetails.birthday.get(Calendar.YEAR),
                profileDetails.birthday.get(Calendar.MONTH),
                profileDetails.birthday.get(Calendar.DATE)
            )
            fragment.setListener { pickedBirthday ->
                val birthday =
                    profileDetails.birthday
                // Compares whole instants in millis, so a picked date that differs from the stored
                // one only in time of day still counts as a change and is saved. An identical
                // instant issues no save.
                if (birthday == null || birthday.timeInMillis != pickedBirthday.timeInMillis) {
                    profileDetails.birthday = pickedBirthday
                    warehouse.saveProfileSettings(profileDetails)
                }
            }
            showDialog(fragment)
        }
    }

    /**
     * The sheet is added directly through childFragmentManager under the tag "name". If the commit
     * throws IllegalStateException, for example after state has been saved, the exception is
     * reported to Crashlytics and the dialog is not shown.
     */
    private fun showNameDialog() {
        try {
            val profileDetails = profile!!
            val fragment = NdChangeNameBottomSheetDialog.newInstance(
                if (StringHelper.isEmpty(profileDetails.fullName)) "" else profileDetails.fullName
            )
            fragment.setListener { name ->
                profile!!.fullName = DimensionUtils.sanitizeName(name)
                warehouse.saveProfileSettings(profile)
            }
            childFragmentManager.beginTransaction().add(fragment, "name").commit()
        } catch (e: IllegalStateException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun showGenderDialog() {
        try {
            // Gender can be set once. After a pick, the flag is cleared on the shared object and
            // the row's answer field is disabled at once, without waiting for a refresh.
            fun onGenderChanged(gender: Int) {
                profile!!.gender = gender
                profile!!.isGenderChangeable = false
                warehouse.saveProfileSettings(profile)
                genderRow!!.findViewById<View>(2131362928).isEnabled = false
            }

            val profileDetails = profile!!
            val fragment = NdChangeGenderBottomSheetDialog.newInstance(profileDetails.gender)
            fragment.setListener { gender ->
                onGenderChanged(gender)
            }
            childFragmentManager.beginTransaction().add(fragment, "gender").commit()
        } catch (e: IllegalStateException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Unlike the name and gender rows, this assumes that both birthdayRow and profile are
     * non-null.
     */
    private fun bindBirthdayRow() {
        val birthdayRowTitle =
            birthdayRow!!.findViewById<TextView>(2131362929)
        val birthdayRowAnswer =
            birthdayRow!!.findViewById<EditText>(2131362928)
        birthdayRowTitle.setText(2132017158)
        birthdayRowAnswer.setText(DateUtils2.formatDayMonthYear(profile!!.birthday))
        // The tag lets this field be found by its tag string.
        birthdayRowAnswer.setTag("birthday_edit_answer")
        birthdayRowAnswer.setOnClickListener(object : ClickListener() {
            override fun onViewClicked(view: View) {
                showBirthdayPicker()
            }
        })
        birthdayRowAnswer.isFocusable = false
    }

    private fun bindGenderRow() {
        val genderRowTitle =
            genderRow?.findViewById<TextView>(2131362929)
        val genderRowAnswer =
            genderRow?.findViewById<EditText>(2131362928)
        genderRowTitle?.setText(2132017180)
        if (genderRowAnswer != null) {
            // Gender code 1 gets one label, and every other value gets the other.
            genderRowAnswer.setText(
                if (profile!!.gender == 1) 2132017178 else 2132017186
            )
        }
        genderRowAnswer?.inputType = InputType.TYPE_NULL
        genderRowAnswer?.isFocusable = false
        // A locked field is disabled and takes the same colour as the photo row's text. Nothing
        // here re-enables a field once it has been disabled.
        if (profile != null && !profile!!.isGenderChangeable) {
            genderRowAnswer?.isEnabled = false
            genderRowAnswer?.setTextColor(ResourcesCompat.getColor(resources, 2131099712, null))
        }
        genderRowAnswer?.setTag("gender_edit_answer")
        genderRowAnswer?.setOnClickListener(object : ClickListener() {
            override fun onViewClicked(view: View) {
                showGenderDialog()
            }
        })
    }

    private fun bindNameRow() {
        val nameRowTitle =
            nameRow?.findViewById<TextView>(2131362929)
        val nameRowAnswer =
            nameRow?.findViewById<EditText>(2131362928)
        nameRowTitle?.setText(2132017187)
        if (nameRowAnswer != null) {
            nameRowAnswer.setText(
                if (StringHelper.isEmpty(profile!!.fullName)) "" else profile!!.fullName
            )
        }
        nameRowAnswer?.isFocusable = false
        nameRowAnswer?.setOnClickListener(object : ClickListener() {
            override fun onViewClicked(view: View) {
                showNameDialog()
            }
        })
    }

    override fun onSettingsChanged() {
        // The reload feeds back into onWarehouseChanged, which rebinds the rows when the sender is
        // this warehouse.
        warehouse.reload()
    }

    companion object {
        /**
         * Arguments are an empty Bundle. All the data comes from the warehouse in onCreate.
         */
        fun create(): NdEditProfileBasicInfoFragment {
            val fragment =
                NdEditProfileBasicInfoFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
