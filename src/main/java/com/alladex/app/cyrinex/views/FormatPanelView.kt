/*
 * Builds a text-formatting panel: it inflates its layout, styles and wires each formatting,
 * attachment and toggle button, and fills a wrapping list of clickable language names. Each click
 * goes to a listener object that gets this panel and a numeric action code. The panel's own text
 * edits are wrapSelection (with its applyFormat and setColor aliases) and insertText; both rewrite
 * editText around its current selection and do nothing until editText is assigned. Language ids 1
 * to 51 key both the tag values in languageCodes and the labels in languageNames, and languageIds
 * fixes their display order. Construction ends with a server request for the clipboard link, and
 * resetPanelSizes and swapPanelLayout replace the two panels' layout parameters.
 */
package com.alladex.app.cyrinex.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.format.FormatButtonListener
import app.chat.format.FormatToggleListener
import app.chat.handlers.ActionClickListener
import app.chats.async.ClickDispatcher
import app.collections.ArrayUtils
import app.collections.MapUtils
import pairs.KeyValuePair
import drawables.DrawableFactory
import app.chat.async.ResponseHandler.Companion.SilentFourthHandler
import app.responses.ResponseHandler
import app.cyrinex.functions.SpacesChatsLambda
import app.upload.RequestParams
import app.attach.AppUtils
import app.attach.AttachPicker
import com.bumptech.glide.e_2
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.views.base.ButtonView

/**
 * The language labels below are set from composed strings rather than string resources, which is
 * what the SetTextI18n lint check would otherwise flag.
 */
@SuppressLint("SetTextI18n")
class FormatPanelView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

	var mode = 0
	val primaryPanel: LinearLayout
	val secondaryPanel: LinearLayout
	var defaultText = ""
	val headerRow : LinearLayout
	val footerRow : LinearLayout
	val listRow : LinearLayout
	val toggleButton : ButtonView
	val codeButton : ButtonView
	val inputField : EditText
	var uploader : AttachPicker? = null
	val emptyIndex = -1
	/**
	 * The field that wrapSelection and insertText edit; while it is null, both return without
	 * doing anything.
	 */
	var editText : EditText? = null
	/** The link found on the clipboard when the panel opened (getClipboardLink's answer). */
	var linkUrl: String? = null
	/** The tag the last wrapping button used, which the redo button applies again. */
	var lastTag: String? = null
	/** The language list that choosing a language closes, and the code button that opened it. */
	val contentView: LinearLayout
		get() = secondaryPanel
	val buttonView: ButtonView
		get() = codeButton

	companion object {

		/**
		 * Maps 1 to the multiline-only notice and 2 to the single-line-only notice, as resource
		 * ids.
		 */
		val labelResIds = MapUtils.fromPairs(
			KeyValuePair(1, R.string.enter_only_multiline),
			KeyValuePair(2, R.string.enter_only_singleline)
		)

		/** The colour picker's title for each of its types: 1 text colour, 2 background. */
		val titleRes = MapUtils.fromPairs(
			KeyValuePair(1, R.string.text_color),
			KeyValuePair(2, R.string.background_color)
		)

		/** The code tag's value for each language id. */
		val formatTags: Map<Int, String>
			get() = languageCodes

		/**
		 * Keys must stay in step with languageNames and languageIds: a chosen id with no entry
		 * here has no code value to put in the tag.
		 */
		val languageCodes = MapUtils.fromPairs(
			KeyValuePair(1, "text"),
			KeyValuePair(2, "delphi"),
			KeyValuePair(3, "ini"),
			KeyValuePair(4, "1c"),
			KeyValuePair(5, "json"),
			KeyValuePair(6, "sql"),
			KeyValuePair(7, "javascript"),
			KeyValuePair(8, "perl"),
			KeyValuePair(9, "swift"),
			KeyValuePair(10, "lisp"),
			KeyValuePair(11, "d"),
			KeyValuePair(12, "nginx"),
			KeyValuePair(13, "php"),
			KeyValuePair(14, "java"),
			KeyValuePair(15, "cpp"),
			KeyValuePair(16, "actionscript"),
			KeyValuePair(17, "lua"),
			KeyValuePair(18, "coffeescript"),
			KeyValuePair(19, "vala"),
			KeyValuePair(20, "http"),
			KeyValuePair(21, "go"),
			KeyValuePair(22, "avrasm"),
			KeyValuePair(23, "vim"),
			KeyValuePair(24, "dos"),
			KeyValuePair(25, "vbnet"),
			KeyValuePair(26, "xml"),
			KeyValuePair(27, "vbscript-html"),
			KeyValuePair(28, "bash"),
			KeyValuePair(29, "cs"),
			KeyValuePair(30, "python"),
			KeyValuePair(31, "diff"),
			KeyValuePair(32, "less"),
			KeyValuePair(33, "erlang"),
			KeyValuePair(34, "matlab"),
			KeyValuePair(35, "vbscript"),
			KeyValuePair(36, "css"),
			KeyValuePair(37, "rust"),
			KeyValuePair(38, "apache"),
			KeyValuePair(39, "prolog"),
			KeyValuePair(40, "markdown"),
			KeyValuePair(41, "x86asm"),
			KeyValuePair(42, "applescript"),
			KeyValuePair(43, "fortran"),
			KeyValuePair(44, "makefile"),
			KeyValuePair(45, "ruby"),
			KeyValuePair(46, "smali"),
			KeyValuePair(47, "typescript"),
			KeyValuePair(48, "cmake"),
			KeyValuePair(49, "objectivec"),
			KeyValuePair(50, "c"),
			KeyValuePair(51, "kotlin")
		)

		/**
		 * Id 1's label is read from a string resource once, when the companion is initialised, so
		 * SpacesChatsApp.resHelper must be usable by then and the label will not follow a later
		 * locale change.
		 */
		val languageNames = MapUtils.fromPairs(
			KeyValuePair(1, SpacesChatsApp.resHelper.getString2(R.string.without_syntax_highlighting)),
			KeyValuePair(2, "Delphi"),
			KeyValuePair(3, "INI"),
			KeyValuePair(4, "1C"),
			KeyValuePair(5, "JSON"),
			KeyValuePair(6, "SQL"),
			KeyValuePair(7, "JavaScript"),
			KeyValuePair(8, "Perl"),
			KeyValuePair(9, "Swift"),
			KeyValuePair(10, "Lisp"),
			KeyValuePair(11, "D"),
			KeyValuePair(12, "Nginx"),
			KeyValuePair(13, "PHP"),
			KeyValuePair(14, "Java"),
			KeyValuePair(15, "C++"),
			KeyValuePair(16, "ActionScript"),
			KeyValuePair(17, "Lua"),
			KeyValuePair(18, "CoffeeScript"),
			KeyValuePair(19, "Vala"),
			KeyValuePair(20, "HTTP"),
			KeyValuePair(21, "Go"),
			KeyValuePair(22, "AVR Asm"),
			KeyValuePair(23, "VIM"),
			KeyValuePair(24, "DOS"),
			KeyValuePair(25, "VB.Net"),
			KeyValuePair(26, "XML"),
			KeyValuePair(27, "VBScript (HTML)"),
			KeyValuePair(28, "Bash"),
			KeyValuePair(29, "C#"),
			KeyValuePair(30, "Python"),
			KeyValuePair(31, "Diff"),
			KeyValuePair(32, "Less"),
			KeyValuePair(33, "Erlang"),
			KeyValuePair(34, "Matlab"),
			KeyValuePair(35, "VBScript"),
			KeyValuePair(36, "CSS"),
			KeyValuePair(37, "Rust"),
			KeyValuePair(38, "Apache"),
			KeyValuePair(39, "Prolog"),
			KeyValuePair(40, "Markdown"),
			KeyValuePair(41, "X86 Asm"),
			KeyValuePair(42, "AppleScript"),
			KeyValuePair(43, "Fortran"),
			KeyValuePair(44, "Makefile"),
			KeyValuePair(45, "Ruby"),
			KeyValuePair(46, "Smali"),
			KeyValuePair(47, "TypeScript"),
			KeyValuePair(48, "CMake"),
			KeyValuePair(49, "Objective C"),
			KeyValuePair(50, "C"),
			KeyValuePair(51, "Kotlin")
		)

		/**
		 * Chip order follows this list, not the map keys, and its size decides which label goes
		 * without a trailing comma.
		 */
		val languageIds = ArrayUtils.asList(
			1,
			2,
			3,
			4,
			5,
			6,
			7,
			8,
			9,
			10,
			11,
			12,
			13,
			14,
			15,
			16,
			17,
			18,
			19,
			20,
			21,
			22,
			23,
			24,
			25,
			26,
			27,
			28,
			29,
			30,
			31,
			32,
			33,
			34,
			35,
			36,
			37,
			38,
			39,
			40,
			41,
			42,
			43,
			44,
			45,
			46,
			47,
			48,
			49,
			50,
			51
		)

	}

	init {

		var inflater = LayoutInflater.from(context)
		// Passing true attaches the inflated children to this view, which is what lets the
		// findViewById calls below find them on this.
		inflater.inflate(R.layout.format_panel_layout, this, true)

		val contentPanel = findViewById<LinearLayout>(R.id.contentPanel)

		primaryPanel = findViewById(R.id.primaryPanel)
		secondaryPanel = findViewById(R.id.secondaryPanel)

		var spannableButton = findViewById<ButtonView>(R.id.spannableButton)
		spannableButton.applyIconTint(R.color.colorIcon, false)
		spannableButton.setBackground(
			DrawableFactory.create(
				R.color.colorBackground,
				R.color.colorControlHighlight,
				1,
				1,
				1,
				1,
				false
			)
		)
		// Each formatting button gets a shared FormatButtonListener that differs only by its code,
		// so a new button needs an unused code; 0 through 15 are each used once in this panel.
		spannableButton.setOnClickListener(FormatButtonListener(this, 0))

		var multicolorButton = findViewById<ButtonView>(R.id.multicolorButton)
		multicolorButton.applyIconTint(R.color.colorIcon, false)
		multicolorButton.setBackground(
			DrawableFactory.create(
				R.color.colorBackground,
				R.color.colorControlHighlight,
				0,
				1,
				1,
				1,
				false
			)
		)
		multicolorButton.setOnClickListener(FormatButtonListener(this, 2))

		headerRow = findViewById(R.id.headerRow)
		footerRow = findViewById(R.id.footerRow)
		listRow = findViewById(R.id.listRow)

		toggleButton = findViewById(R.id.toggleButton)

		var languageChips = findViewById<FlexboxLayout>(R.id.languageChips)
		// Wrapping lets the 51 labels flow onto further lines instead of overflowing a single row.
		languageChips.setFlexWrap(FlexWrap.WRAP)

		// One comma-separated clickable label per language
		languageIds.forEachIndexed { index, languageId ->
			val text = TextView(context)
			// Every label but the last gets ", " appended: with 51 ids, index 0 shows "Without
			// highlighting, " style text and index 50 shows just "Kotlin"; an id missing from
			// languageNames would display as "null".
			text.setText(
				"${languageNames[languageId]}${
					when {
						index < languageIds.size - 1 -> ", "
						else -> ""
					}
				}"
			)
			text.setTextColor(SpacesChatsApp.resHelper.getColor(R.color.colorTextGrey))
			text.setLayoutParams(FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
			// The label carries its own language id into the dispatcher, along with this panel and
			// code 2.
			text.setOnClickListener(ClickDispatcher(this, languageId, 2))
			languageChips.addView(text)
		}

		codeButton = findViewById(R.id.codeButton)
		codeButton.applyIconTint(R.color.colorIcon, false)
		codeButton.setBackground(
			DrawableFactory.create(
				R.color.colorBackground,
				R.color.colorControlHighlight,
				0,
				1,
				1,
				1,
				false
			)
		)
		// Unlike the plain buttons, toggle listeners also receive the button they belong to; code
		// uses 1, hyperlink 2 and the toggle button 0.
		codeButton.setOnClickListener(FormatToggleListener(this, codeButton, 1))

		inputField = findViewById(R.id.inputField)

		var boldButton = findViewById<ButtonView>(R.id.boldButton)
		boldButton.applyIconTint(R.color.colorIconButtonRipple, false)
		boldButton.setOnClickListener(FormatButtonListener(this, 3))

		var italicsButton = findViewById<ButtonView>(R.id.italicsButton)
		italicsButton.applyIconTint(R.color.colorIconButtonRipple, false)
		italicsButton.setOnClickListener(FormatButtonListener(this, 4))

		var underlineButton = findViewById<ButtonView>(R.id.underlineButton)
		underlineButton.applyIconTint(R.color.colorIconButtonRipple, false)
		underlineButton.setOnClickListener(FormatButtonListener(this, 5))

		var strikethroughButton = findViewById<ButtonView>(R.id.strikethroughButton)
		strikethroughButton.applyIconTint(R.color.colorIconButtonRipple, false)
		strikethroughButton.setOnClickListener(FormatButtonListener(this, 6))

		var superscriptButton = findViewById<ButtonView>(R.id.superscriptButton)
		superscriptButton.applyIconTint(R.color.colorIconButtonRipple, false)
		superscriptButton.setOnClickListener(FormatButtonListener(this, 8))

		var subscriptButton = findViewById<ButtonView>(R.id.subscriptButton)
		subscriptButton.applyIconTint(R.color.colorIconButtonRipple, false)
		subscriptButton.setOnClickListener(FormatButtonListener(this, 9))

		var spoilerButton = findViewById<ButtonView>(R.id.spoilerButton)
		spoilerButton.applyIconTint(R.color.colorIconButtonRipple, false)
		spoilerButton.setOnClickListener(FormatButtonListener(this, 7))

		var monospaceButton = findViewById<ButtonView>(R.id.monospaceButton)
		monospaceButton.applyIconTint(R.color.colorIconButtonRipple, false)
		monospaceButton.setOnClickListener(FormatButtonListener(this, 10))

		var smileyButton = findViewById<ButtonView>(R.id.smileyButton)
		smileyButton.applyIconTint(R.color.colorButtonIcon, false)
		smileyButton.setBackground(
			DrawableFactory.create(
				R.color.colorBackground,
				R.color.colorControlHighlight,
				0,
				1,
				1,
				1,
				false
			)
		)
		smileyButton.setOnClickListener(FormatButtonListener(this, 11))

		var redoButton = findViewById<ButtonView>(R.id.redoButton)
		redoButton.applyIconTint(R.color.colorIconButtonRipple, false)
		redoButton.setBackground(
			DrawableFactory.create(
				R.color.colorBackground,
				R.color.colorControlHighlight,
				0,
				1,
				0,
				1,
				false
		   )
		)
		redoButton.setOnClickListener(FormatButtonListener(this, 12))

		var photoButton = findViewById<ButtonView>(R.id.photoButton)
		photoButton.applyIconTint(R.color.colorIcon, false)
		photoButton.setBackground(
			DrawableFactory.create(
				R.color.colorBackground,
				R.color.colorControlHighlight,
				0,
				1,
				1,
				1,
				false
		   )
		)
		// The photo button uses ActionClickListener with code 5, unlike the video, file and music
		// buttons, which go through FormatButtonListener.
		photoButton.setOnClickListener(ActionClickListener(5))

		var videoButton = findViewById<ButtonView>(R.id.videoButton)
		videoButton.applyIconTint(R.color.colorIcon, false)
		videoButton.setBackground(
			DrawableFactory.create(
				R.color.colorBackground,
				R.color.colorControlHighlight,
				0,
				1,
				1,
				1,
				false
		   )
		)
		videoButton.setOnClickListener(FormatButtonListener(this, 13))

		var fileButton = findViewById<ButtonView>(R.id.fileButton)
		fileButton.applyIconTint(R.color.colorIcon, false)
		fileButton.setBackground(
			DrawableFactory.create(
				R.color.colorBackground,
				R.color.colorControlHighlight,
				0,
				1,
				1,
				1,
				false
		   )
		)
		fileButton.setOnClickListener(FormatButtonListener(this, 14))

		var musicButton = findViewById<ButtonView>(R.id.musicButton)
		musicButton.applyIconTint(R.color.colorIcon, false)
		musicButton.setBackground(
			DrawableFactory.create(
				R.color.colorBackground,
				R.color.colorControlHighlight,
				0,
				1,
				1,
				1,
				false
		   )
		)
		musicButton.setOnClickListener(FormatButtonListener(this, 15))

		var hyperlinkButton = findViewById<ButtonView>(R.id.hyperlinkButton)
		hyperlinkButton.applyIconTint(R.color.colorIcon, false)
		hyperlinkButton.setBackground(
			DrawableFactory.create(
				R.color.colorBackground,
				R.color.colorControlHighlight,
				0,
				1,
				1,
				1,
				false
		   )
		)
		hyperlinkButton.setOnClickListener(FormatToggleListener(this, hyperlinkButton, 2))

		var singlelineButton = findViewById<ButtonView>(R.id.singlelineButton)
		singlelineButton.applyIconTint(R.color.colorIcon, false)
		singlelineButton.setBackground(DrawableFactory.create(
			R.color.colorBackground,
			R.color.colorControlHighlight,
			1,
			0,
			1,
			1,
			false
		))
		singlelineButton.setOnClickListener(FormatButtonListener(this, 1))

		toggleButton.applyIconTint(R.color.colorIcon, false)
		toggleButton.setBackground(
			DrawableFactory.create(
				R.color.colorBackground,
				R.color.colorControlHighlight,
				0,
				0,
				1,
				1,
				false
		   )
		)
		toggleButton.setOnClickListener(FormatToggleListener(this, toggleButton, 0))

		val cancelButton = findViewById<ButtonView>(R.id.cancelButton)
		cancelButton.applyIconTint(R.color.colorIcon, false)
		cancelButton.setBackground(
			DrawableFactory.create(
				R.color.colorBackground,
				R.color.colorControlHighlight,
				0,
				0,
				1,
				1,
				false
		   )
		)
		// Cancel shares ActionClickListener with the photo button and is told apart only by code
		// 4.
		cancelButton.setOnClickListener(ActionClickListener(4))

		// Runs last, after every val above is assigned, so the callback that holds this panel only
		// ever sees a fully built view.
		getClipboardLink()

	}

	/** Wraps the selection in [tag] with the given value, as a chosen language's code tag does. */
	fun applyFormat(tag: String, value: String?) = wrapSelection(tag, value)

	/** Wraps the selection in the colour tag ("color" or "fon") that the colour picker chose. */
	fun setColor(tag: String, color: String) = wrapSelection(tag, color)

	/**
	 * Puts an opening tag before the selection and a closing tag after it, then selects the
	 * original text inside. Example: "hello world" with "world" selected (6 to 11), tag "b" and no
	 * value gives "hello [b]world[/b]" with 9 to 14 selected. With an empty selection both tags
	 * land at the cursor and the cursor ends up between them.
	 */
	fun wrapSelection(tag: String, value: String?) {
		// A null value gives a bare tag such as "[b]"; otherwise the value follows "=", as in
		// "[color=red]".
		var tagBegin = when (value) {
			null -> "[" + tag + ']'
			else -> "[" + tag + "=" + value + "]"
		}
		var tagEnd = "[/" + tag + "]"
		editText?.let { editText ->
			val start = minOf(editText.selectionStart, editText.selectionEnd)
			val end = maxOf(editText.selectionStart, editText.selectionEnd)
			// The opening tag goes in first, which pushes the old end right by its length; that is
			// why the closing tag is inserted at end plus tagBegin.length.
			editText.setText(
				StringBuilder(editText.text.toString())
					.insert(start, tagBegin)
					.insert(end + tagBegin.length, tagEnd)
			)
			// setText replaces the whole content and resets the cursor, so the selection has to be
			// restored explicitly afterwards.
			editText.setSelection(start + tagBegin.length, end + tagBegin.length)
		}
	}

	/**
	 * Replaces the selection with value, or inserts it at the cursor when nothing is selected.
	 * Example: "abc" with "b" selected (1 to 2) and value "XY" gives "aXYc"; cursorPosition is 1 +
	 * 2 = 3.
	 */
	fun insertText(value: String) {
		editText?.let { editText ->
			val start = minOf(editText.selectionStart, editText.selectionEnd)
			val end = maxOf(editText.selectionStart, editText.selectionEnd)
			editText.setText(
				StringBuilder(editText.text.toString())
					.replace(start, end, value)
			)
			val cursorPosition = start + value.length;
			// A replaced selection stays selected over the new text (1 to 3 in the example above);
			// a plain insert leaves the cursor just after it.
			if (start != end) {
				editText.setSelection(start, cursorPosition)
			} else {
				editText.setSelection(cursorPosition)
			}
		}
	}

	// Requests the clipboard link from the server
	private fun getClipboardLink() {
		// The success response passes through ResponseHandler to this callback, which holds the
		// panel; failures go to SilentFourthHandler instead of to the panel.
		val callback = SpacesChatsLambda(15, this)
		val request: ApiRequest = e_2.L(e_2.t("api/common"), "getClipboardLink", RequestParams())
		request.onSuccess = ResponseHandler(18, callback)
		request.onError = SilentFourthHandler
		request.execute()
	}

	/**
	 * Gives both panels fresh full-width, wrap-height parameters with no margins, undoing the 8dp
	 * bottom margin that swapPanelLayout adds.
	 */
	fun resetPanelSizes() {
		primaryPanel.setLayoutParams(LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		))
		secondaryPanel.setLayoutParams(LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		))
	}

	fun swapPanelLayout() {
		// The branch depends on secondaryPanel's current visibility, so that visibility has to be
		// set before this is called.
		if (secondaryPanel.visibility == View.VISIBLE) {
			primaryPanel.setLayoutParams(LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			))
			var layoutParams = LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			)
			// The 8dp gap is converted to pixels for the current screen density, since layout
			// margins are given in pixels.
			layoutParams.bottomMargin = AppUtils.dpToPxInt(8)
			secondaryPanel.setLayoutParams(layoutParams)
		} else {
			secondaryPanel.setLayoutParams(LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			))
			// When the secondary panel is hidden, the primary panel gets the bottom margin, and
			// the secondary panel's parameters are reset so no earlier margin stays on it.
			var layoutParams = LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			)
			layoutParams.bottomMargin = AppUtils.dpToPxInt(8)
			primaryPanel.setLayoutParams(layoutParams)
		}
	}

}
