/*
 * Builds a horizontal input row around a single EditText. At the start it shows either a label or
 * an icon. At the end it shows a label and up to two icons, and setting an end icon hides the
 * label. Every public property setter writes its value straight into one of the child views found
 * in initViews, so the constructors must inflate the layout before anything assigns a property,
 * readAttributes included. readAttributes maps the NdInputArea XML attributes onto those same
 * setters, so the start and end pairs also clear each other while attributes are read. The
 * remaining methods forward filters, cursor position, alignment and input type to the EditText.
 */
package mobi.valremex.customviews

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import exceptions.ValidationException
import mobi.valremex.R

class NdInputArea : LinearLayout {

    private val tag: String = NdInputArea::class.java.simpleName

    /**
     * These child views are assigned in initViews; calling any property setter before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvTextStart: TextView
    lateinit var ivIconStart: ImageView
    lateinit var etEditText: EditText
    lateinit var ivIconEnd: ImageView
    lateinit var ivIconEnd2: ImageView
    lateinit var tvTextEnd: TextView

    // Start text and start drawable are mutually exclusive: setting one clears the other.
    var textStart: String? = null
        set(value) {
            field = value
            if (value == null) {
                tvTextStart.visibility = View.GONE
            } else {
                // Clearing through the property, not the field, runs drawableStart's setter, which
                // hides ivIconStart. The two setters cannot bounce back and forth, because the
                // null branch of each one never touches the other property.
                if(drawableStart != null)
                    drawableStart = null
                tvTextStart.text = value
                tvTextStart.visibility = View.VISIBLE
            }
        }


    var drawableStart: Drawable? = null
        set(value) {
            field = value
            if (value == null) {
                ivIconStart.visibility = View.GONE
            } else {
                if(textStart != null)
                    textStart = null
                ivIconStart.setImageDrawable(value)
                ivIconStart.visibility = View.VISIBLE
            }
        }

    var textStartListener: OnClickListener? = null
        set(value) {
            field = value
            // setOnClickListener makes the view clickable even for a null listener, so isClickable
            // is reset afterwards to match whether a listener exists; this order matters.
            tvTextStart.setOnClickListener(value)
            tvTextStart.isClickable = value != null
        }

    var textStartEnabled: Boolean = true
        set(value) {
            field = value
            tvTextStart.isEnabled = field
        }
    var drawableStartListener: OnClickListener? = null
        set(value) {
            field = value
            ivIconStart.setOnClickListener(value)
            ivIconStart.isClickable = value != null
        }
    var drawableStartEnabled: Boolean = true
        set(value) {
            field = value
            ivIconStart.isEnabled = field
        }


    /**
     * -1 means no style. The setter stores it but leaves the current text appearance untouched, so
     * assigning -1 cannot undo an earlier style.
     */
    var textStartStyle: Int = -1
        set(value) {
            field = value
            if (field == -1) return
            // API 23 added the single-argument setTextAppearance; older versions need the overload
            // that takes a Context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTextStart.setTextAppearance(field)
            } else {
                tvTextStart.setTextAppearance(
                    context,
                    field
                )
            }
        }

    /**
     * -1 marks the colour as left unchanged, matching the default that readAttributes passes to
     * getColor.
     */
    var textStartColor: Int = -1
        set(value) {
            field = value
            if (field == -1) return
            tvTextStart.setTextColor(field)
        }

    /**
     * The initial typeface is stored without running the setter, so tvTextStart keeps the layout's
     * typeface until this property is assigned, for example by a textStartFontFamily attribute.
     */
    var textStartFontFamily: Typeface = Typeface.create("source-sans-pro", Typeface.NORMAL)
        set(value) {
            field = value
            tvTextStart.typeface = field
        }


    // End text and either end drawable are mutually exclusive: setting a drawable clears the end text.
    var drawableEnd: Drawable? = null
        set(value) {
            field = value
            if (value == null) {
                ivIconEnd.visibility = View.GONE
            } else {
                if(textEnd != null)
                    textEnd = null
                ivIconEnd.setImageDrawable(value)
                ivIconEnd.visibility = View.VISIBLE
            }
        }

    var drawableEnd2: Drawable? = null
        set(value) {
            field = value
            if (value == null) {
                ivIconEnd2.visibility = View.GONE
            } else {
                if(textEnd != null)
                    textEnd = null
                ivIconEnd2.setImageDrawable(value)
                ivIconEnd2.visibility = View.VISIBLE
            }
        }

    var drawableEndListener: OnClickListener? = null
        set(value) {
            field = value
            ivIconEnd.setOnClickListener(value)
            ivIconEnd.isClickable = value != null
        }
    var drawableEnd2Listener: OnClickListener? = null
        set(value) {
            field = value
            ivIconEnd2.setOnClickListener(value)
            ivIconEnd2.isClickable = value != null
        }


    var drawableEndEnabled: Boolean = true
        set(value) {
            field = value
            ivIconEnd.isEnabled = field
        }

    var drawableEndEnabled2: Boolean = true
        set(value) {
            field = value
            ivIconEnd2.isEnabled = field
        }

    var textEnd: String? = null
        set(value) {
            field = value
            if (value == null) {
                tvTextEnd.visibility = View.GONE
            } else {
                // Setting textEnd hides only ivIconEnd, so ivIconEnd2 can stay visible next to the
                // end label.
                if(drawableEnd != null)
                    drawableEnd = null
                tvTextEnd.text = value
                tvTextEnd.visibility = View.VISIBLE
            }
        }

    /**
     * This starts at 0 rather than -1, but as with the start colour only values other than -1
     * reach tvTextEnd. readAttributes passes -1 when the attribute is absent.
     */
    var textEndColor: Int = 0
        set(value) {
            field = value
            if (field == -1) return
            tvTextEnd.setTextColor(field)
        }

    var textEndListener: OnClickListener? = null
        set(value) {
            field = value
            tvTextEnd.setOnClickListener(value)
            tvTextEnd.isClickable = value != null
        }

    var textEndEnabled: Boolean = true
        set(value) {
            field = value
            tvTextEnd.isEnabled = field
        }

    var textEndStyle: Int = -1
        set(value) {
            field = value
            if (field == -1) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvTextEnd.setTextAppearance(field)
            } else {
                tvTextEnd.setTextAppearance(
                    context,
                    field
                )
            }
        }

    var textEndFontFamily: Typeface = Typeface.create("source-sans-pro", Typeface.NORMAL)
        set(value) {
            field = value
            tvTextEnd.typeface = field
        }

    /**
     * This replaces the EditText's transformation method directly, without the cursor handling
     * done by setEditTextTransformationMethod.
     */
    var transformationMethod: TransformationMethod? = null
        set(value) {
            field = value
            etEditText.transformationMethod = field
        }

    /**
     * The getter always reads the live EditText content, so it is never null and reflects typing.
     * The backing field only keeps the last assigned value and is never read back. Assigning null
     * leaves the EditText empty.
     */
    var inputText: String? = null
        get() = etEditText.text.toString()
        set(value) {
            field = value
            etEditText.setText(field)
        }

    var hint: String? = null
        set(value) {
            field = value
            etEditText.hint = field
        }

    /**
     * -1 is only the stored initial value; imeOptions changes only when this property is assigned.
     */
    var imeAction: Int = -1
        set(value) {
            field = value
            etEditText.imeOptions = field
        }

    var editorActionListener: TextView.OnEditorActionListener? = null
        set(value) {
            field = value
            etEditText.setOnEditorActionListener(field)
        }

    /**
     * Each call adds another watcher to the EditText without replacing earlier ones, so adding the
     * same watcher twice notifies it twice.
     */
    fun addTextWatcher(listener: TextWatcher) {
        etEditText.addTextChangedListener(listener)
    }

    var singleLine: Boolean = false
        set(value) {
            field = value
            etEditText.setSingleLine(field)
        }

    /**
     * Without an AttributeSet no attributes are read, so the child views keep the state the
     * inflated layout gives them until properties are set.
     */
    constructor(context: Context?) : super(context) {
        initViews()
    }

    /**
     * initViews must run before readAttributes, because every setter used there writes to the
     * child views.
     */
    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs) {
        initViews()
        readAttributes(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
        readAttributes(attrs)
    }

    fun initViews() {
        orientation = HORIZONTAL
        // When this view is inflated from XML, the inflater assigns parent-generated params after
        // construction, which replace these.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.background_input_fields,
            null
        )
        // With attachToRoot set to true, the layout's views are added under this LinearLayout and
        // the call returns this view itself, so the lookups below search this view's own children.
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_input_with_text_and_icon,
            this,
            true
        )
        tvTextStart = view.findViewById(R.id.nd_inputarea_textStart)
        ivIconStart = view.findViewById(R.id.nd_inputarea_iconStart)
        etEditText = view.findViewById(R.id.nd_inputarea_editText)
        ivIconEnd2 = view.findViewById(R.id.nd_inputarea_iconEnd2)
        ivIconEnd = view.findViewById(R.id.nd_inputarea_iconEnd)
        tvTextEnd = view.findViewById(R.id.nd_inputarea_textEnd)
    }


    fun readAttributes(attrs: AttributeSet?) {
        // Resolves the attributes against the theme, with no default style attribute and no
        // default style resource.
        var ta: TypedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.NdInputArea, 0, 0
        )
        try {
            // Drawables are assigned before texts. If XML gives both a start drawable and a start
            // text, drawableStart is set first, then the textStart setter clears it, so the text
            // is what shows. For the end, textEnd clears drawableEnd but not drawableEnd2.
            drawableStart = ta.getDrawable(R.styleable.NdInputArea_drawableStart)
            drawableEnd = ta.getDrawable(R.styleable.NdInputArea_drawableEnd)
            drawableEnd2 = ta.getDrawable(R.styleable.NdInputArea_drawableEnd2)
            textStart = ta.getString(R.styleable.NdInputArea_textStart)
            textEnd = ta.getString(R.styleable.NdInputArea_textEnd)
            // The style falls back to R.style.NormalTextPrimary, so a text appearance is applied
            // to both labels whenever attributes are read. It is applied before the colour and
            // font below, which therefore override it.
            textStartStyle =
                ta.getResourceId(R.styleable.NdInputArea_textStartStyle, R.style.NormalTextPrimary)
            textEndStyle =
                ta.getResourceId(R.styleable.NdInputArea_textEndStyle, R.style.NormalTextPrimary)
            inputText = ta.getString(R.styleable.NdInputArea_inputText)
            hint = ta.getString(R.styleable.NdInputArea_hint)
            textStartColor = ta.getColor(R.styleable.NdInputArea_textStartColor, -1)
            textEndColor = ta.getColor(R.styleable.NdInputArea_textEndColor, -1)
            // A font is resolved only when the attribute names a resource, and a lookup that
            // returns null falls back to Typeface.DEFAULT.
            val end_font = ta.getResourceId(R.styleable.NdInputArea_textEndFontFamily, -1)
            if (end_font != -1) {
                textEndFontFamily =
                    ResourcesCompat.getFont(context, end_font) ?: Typeface.DEFAULT
            }
            val start_font = ta.getResourceId(R.styleable.NdInputArea_textStartFontFamily, -1)
            if (start_font != -1) {
                textStartFontFamily =
                    ResourcesCompat.getFont(context, start_font) ?: Typeface.DEFAULT
            }
            // These validation errors are logged by the catch below.
            if (drawableStart != null && textStart != null)
                throw ValidationException("Either text or drawable should be set for start in NdInputArea")
            if (drawableEnd != null && textEnd != null)
                throw ValidationException("Either text or drawable should be set for end in NdInputArea")
            // When drawableEnd and drawableEnd2 are both given alongside textEnd, textEnd has
            // already cleared drawableEnd, so this check is the one that reports the conflict.
            if (drawableEnd2 != null && textEnd != null)
                throw ValidationException("Either text or drawable should be set for end in NdInputArea")
        } catch (e: Exception) {
            // Any exception, whether from these checks or from a resource lookup, skips the
            // remaining assignments and is only logged; construction still completes.
            Log.e(tag, "Failed to read NdInputArea attributes", e)
        } finally {
            // The finally block recycles the TypedArray on every path, as obtainStyledAttributes
            // requires.
            ta.recycle()
        }
    }

    /**
     * This replaces the whole filter array, so filters given earlier through setFilter are
     * dropped, and setFilter likewise drops this length limit.
     */
    fun setEditTextMaxLength(maxLength: Int) {
        val fArray = arrayOfNulls<InputFilter>(1)
        fArray[0] = InputFilter.LengthFilter(maxLength)
        etEditText.filters = fArray
    }

    // Keeps the cursor position when switching e.g. between hidden and visible password text.
    fun setEditTextTransformationMethod(method: TransformationMethod) {
        // selectionStart is read before the method is swapped and restored afterwards. Unlike the
        // transformationMethod property, this leaves that property's stored value as it was.
        val selectionStart = etEditText.selectionStart
        etEditText.transformationMethod = method
        etEditText.setSelection(selectionStart)
    }

    fun setFilter(filter: Array<InputFilter>) {
        etEditText.filters = filter
    }

    fun clearInput() {
        // The existing Editable is cleared in place, so the EditText keeps the same Editable
        // instance and its watchers see the deletion.
        etEditText.text.clear()
    }

    fun setEditTextAlignment(alignment: Int) {
        etEditText.textAlignment = alignment
    }

    fun setEditTextInputType(type: Int) {
        etEditText.inputType = type
    }

    fun setSelection(index: Int) {
        etEditText.setSelection(index)
    }
}
