/*
 * Renders an advanced log filter form as a pagelet and stores the submitted choices for the parent
 * page. The constructor seeds default values and fills the property sheet, then builds the page
 * title model and registers children. The dates are taken from the request's start and end
 * parameters, and every other value from the "filter_param" page session map or the defaults. Each
 * label text child is built from the qualified name of the field it labels, and the two date
 * fields get a date picker link appended after rendering. On submit the field values go into a new
 * map that replaces the session map, and the parent page is shown again.
 */
package com.sun.cluster.spm.node;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.ChildContentDisplayEvent;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.common.CCPagelet;
import com.sun.web.ui.model.CCPageTitleModel;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.view.html.CCLabel;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletException;

public class AdvancedFilterView extends ContainerViewBase 
    implements CCPagelet {

    public static final String CHILD_LABEL = "Label";
    public static final String CHILD_PAGE_TITLE = "PageTitle";
    public static final String CHILD_SUBMIT_BUTTON = "SubmitButton";
    public static final String CHILD_CANCEL_BUTTON = "CancelButton";
    private static final String CHILD_ENTRY_DROPDOWNMENU = 
        "DGEditComboNbSecond";
    private static final String CHILD_RADIO_BUTTON = 
        "HigherRadioButton";

    private static final String CHILD_ENTRY_MENU_NAME = "EntryMenuName";
    private static final String CHILD_START_DATE_NAME = "StartDateName";
    private static final String CHILD_END_DATE_NAME = "EndDateName";
    private static final String CHILD_START_DATE_FIELD = "StartDate";
    private static final String CHILD_END_DATE_FIELD = "StopDate";
    private static final String CHILD_REGEXP_NAME = "RegExpName";
    private static final String CHILD_REGEXP_FIELD = "RegExpValue";
    private static final String CHILD_FILTER_LEVEL_MENU = 
        "FilterLevelMenu";
    private static final String CHILD_FILTER_MENU_NAME = "FilterMenuName";
    private static final String CHILD_RADIO_BUTTON_NAME = 
        "RadioButtonName";
    private static final String CHILD_FILTER_MENU = "FilterMenu";
    /**
     * This constant holds the same child name as CHILD_FILTER_LEVEL_MENU, so both constants refer
     * to one menu child.
     */
    private static final String CHILD_FILTER_DROPDOWNMENU = 
        "FilterLevelMenu";

    public static final String CHILD_PROPERTYSHEET = "PropertySheet";
    /**
     * Each view builds its own instance of this model when it is constructed.
     */
    private CCPageTitleModel pageTitleModel;
    private CCPropertySheetModel propertySheetModel;
    /**
     * Fallback values, keyed by the names getParameterValue looks up, filled for each instance in
     * the constructor.
     */
    private Map defaultParams = new HashMap();
    /**
     * Pattern for the "today" default: two-digit month and day and a four-digit year, separated by
     * slashes.
     */
    public static final String DATE_FORMAT = "MM/dd/yyyy";

    static Class propertySheetClass;
    static Class labelClass;
    static Class pageTitleClass;
    static Class staticTextFieldClass;

    public AdvancedFilterView(View parent, String name) {
        super(parent, name);

        // The start and end request parameters override the session map only for the two
        // date fields. The other fields never read the request.
        RequestContext requestContext = RequestManager.getRequestContext();
        String startDate = requestContext.getRequest().getParameter(TableView.START_KEY);
        String stopDate = requestContext.getRequest().getParameter(TableView.END_KEY);
        // Today is formatted in the JVM default time zone, so the start and end defaults are both
        // the server's current day.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getDefault());
        String today = sdf.format(Calendar.getInstance().getTime());

        Map filterParamsMap = (Map)getParentViewBean().
            getPageSessionAttribute("filter_param");

        // The defaults must be in place before initPropertySheetModel runs, since each value it
        // sets falls back to this map.
        defaultParams.put("regexp", "");
        defaultParams.put("higher", "false");
        defaultParams.put("filter", "0");
        defaultParams.put("entries", "25");
        defaultParams.put("start",  today);
        defaultParams.put("end", today);

        propertySheetModel = new CCPropertySheetModel(
            RequestManager.getRequestContext().getServletContext(),
            "/jsp/node/filterPropertySheet.xml");
        initPropertySheetModel(propertySheetModel, startDate,
                               stopDate, filterParamsMap);

        // Both models exist before registerChildren, which asks each of them to register its own
        // children.
        pageTitleModel = createPageTitleModel();

        registerChildren();
    }

    public String getPageletUrl() {
        return "/jsp/node/AdvancedFilter.jsp";
    }

    protected void registerChildren() {

        // Each child class is loaded once and cached in a static field shared by all instances.
        registerChild(
            CHILD_PROPERTYSHEET,
            (propertySheetClass != null) ? propertySheetClass :
            (propertySheetClass = loadClass(
                "com.sun.web.ui.view.propertysheet.CCPropertySheet")));

        propertySheetModel.registerChildren(this);

        registerChild(
            CHILD_LABEL,
            (labelClass != null) ? labelClass :
            (labelClass = loadClass("com.sun.web.ui.view.html.CCLabel")));

        registerChild(
            CHILD_PAGE_TITLE,
            (pageTitleClass != null) ? pageTitleClass :
            (pageTitleClass = loadClass(
                "com.sun.web.ui.view.pagetitle.CCPageTitle")));

        pageTitleModel.registerChildren(this);

        // Six static text children serve as labels, and all of them share the single cached
        // CCStaticTextField class.
        registerChild(
            CHILD_ENTRY_MENU_NAME,
            (staticTextFieldClass != null) ? staticTextFieldClass :
            (staticTextFieldClass = loadClass(
                "com.sun.web.ui.view.html.CCStaticTextField")));

        registerChild(
            CHILD_START_DATE_NAME,
            (staticTextFieldClass != null) ? staticTextFieldClass :
            (staticTextFieldClass = loadClass(
                "com.sun.web.ui.view.html.CCStaticTextField")));

        registerChild(
            CHILD_END_DATE_NAME,
            (staticTextFieldClass != null) ? staticTextFieldClass :
            (staticTextFieldClass = loadClass(
                "com.sun.web.ui.view.html.CCStaticTextField")));

        registerChild(
            CHILD_REGEXP_NAME,
            (staticTextFieldClass != null) ? staticTextFieldClass :
            (staticTextFieldClass = loadClass(
                "com.sun.web.ui.view.html.CCStaticTextField")));


        registerChild(
            CHILD_FILTER_MENU_NAME,
            (staticTextFieldClass != null) ? staticTextFieldClass :
            (staticTextFieldClass = loadClass(
                "com.sun.web.ui.view.html.CCStaticTextField")));

        registerChild(
            CHILD_RADIO_BUTTON_NAME,
            (staticTextFieldClass != null) ? staticTextFieldClass :
            (staticTextFieldClass = loadClass(
                "com.sun.web.ui.view.html.CCStaticTextField")));


    }

    protected View createChild(String name) {
        View child = null;

        // The page title model is checked before the property sheet, so a name that both models
        // support is created by the page title model.
        if (name.equals(CHILD_LABEL)) {
            child = new CCLabel(
                this,
                name,
                null);
        } else if (name.equals(CHILD_PAGE_TITLE)) {
            child = new CCPageTitle(
                this,
                pageTitleModel,
                name);
        } else if (pageTitleModel.isChildSupported(name)) {
            child = pageTitleModel.createChild(this, name);
        } else if (name.equals(CHILD_PROPERTYSHEET)) {
            child = new CCPropertySheet(this, propertySheetModel, name);
        } else if ( (propertySheetModel != null) &&
                    (propertySheetModel.isChildSupported(name))) {
            child = propertySheetModel.createChild(this, name);
        } else if (name.equals(CHILD_ENTRY_MENU_NAME)) {
            // Each label child receives the qualified name of the input it labels. getChild
            // creates that input child first if it does not exist yet.
            child = new CCStaticTextField(
                this, name, getChild(CHILD_ENTRY_DROPDOWNMENU).getQualifiedName());
        } else if (name.equals(CHILD_START_DATE_NAME)) {
            child = new CCStaticTextField(
                this, name, getChild(CHILD_START_DATE_FIELD).getQualifiedName());
        } else if (name.equals(CHILD_END_DATE_NAME)) {
            child = new CCStaticTextField(
                this, name, getChild(CHILD_END_DATE_FIELD).getQualifiedName());

        } else if (name.equals(CHILD_REGEXP_NAME)) {
            child = new CCStaticTextField(
                this, name, getChild(CHILD_REGEXP_FIELD).getQualifiedName());
        } else if (name.equals(CHILD_FILTER_MENU_NAME)) {
            child = new CCStaticTextField(
                this, name, getChild(CHILD_FILTER_LEVEL_MENU).getQualifiedName());
        } else if (name.equals(CHILD_RADIO_BUTTON_NAME)) {
            child = new CCStaticTextField(
                this, name, getChild(CHILD_RADIO_BUTTON).getQualifiedName());
        } else {
            throw new IllegalArgumentException(
                "Invalid child name [" + name + "]");
        }

        return child;
    }

    public void beginDisplay(DisplayEvent event)
        throws ModelControlException {

        super.beginDisplay(event);
    }

    /**
     * Beside each date field, a link opening the date picker (SystemLogDate) on the field's date in
     * a small window; the picker's OK writes its date into the fields named systemLogDateField.
     */
    public String endStartDateDisplay(ChildContentDisplayEvent event) {
        return datePickerLink(event, CHILD_START_DATE_FIELD);
    }

    public String endStopDateDisplay(ChildContentDisplayEvent event) {
        return datePickerLink(event, CHILD_END_DATE_FIELD);
    }

    private String datePickerLink(ChildContentDisplayEvent event, String field) {
        // Empty rendered content is returned as it is, so no picker link appears when the field
        // produced no markup.
        if (event.getContent().length() == 0) {
            return event.getContent();
        }
        // The link relies on directly following the input element, because its onclick reads
        // previousElementSibling.value, the date as currently typed. The onclick also returns
        // false so the href is not followed.
        String url = "../node/SystemLogDate?date=";
        // The href carries the field's value at render time, URL-encoded in UTF-8, so a slash in
        // the date becomes %2F. String.valueOf turns a null value into the text "null" before
        // encoding.
        return event.getContent() + "<a href=\"" + url + URLEncoder.encode(
            String.valueOf(getDisplayFieldValue(field)), StandardCharsets.UTF_8)
            + "\" target=\"SystemLogDate\" onclick=\"systemLogDateField = '"
            + getChild(field).getQualifiedName() + "'; window.open('" + url
            + "' + encodeURIComponent(this.previousElementSibling.value), 'SystemLogDate',"
            + " 'width=320,height=160'); return false;\">"
            + SpmUtil.getCCI18N().getMessage("node.advancedFilter.datePicker") + "</a>\n";
    }

    // Handle requests ------------------------------------------------------
    /**
     * Keeps the values of the form in the "filter_param" page session map,
     * under the keys the table reads, and shows the page again.
     */
    public void handleSubmitButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException {
        // A new map replaces any earlier one, so each submit takes every filter key from the form.
        // Values are stored exactly as the display fields return them, without checks.
        HashMap filterParams = new HashMap();
        filterParams.put(TableView.REG_EXP, getDisplayFieldValue(CHILD_REGEXP_FIELD));
        filterParams.put(TableView.HIGHER_PRIORITY,
            getDisplayFieldValue(CHILD_RADIO_BUTTON));
        filterParams.put(TableView.FILTER_SEVERITY,
            getDisplayFieldValue(CHILD_FILTER_LEVEL_MENU));
        filterParams.put(TableView.ENTRIES,
            getDisplayFieldValue(CHILD_ENTRY_DROPDOWNMENU));
        filterParams.put(TableView.START_KEY,
            getDisplayFieldValue(CHILD_START_DATE_FIELD));
        filterParams.put(TableView.END_KEY,
            getDisplayFieldValue(CHILD_END_DATE_FIELD));
        getParentViewBean().setPageSessionAttribute(TableView.FILTER_PARAM,
            filterParams);
        // Forwards to the parent page, which shows the page again with the map just stored in its
        // page session.
        getParentViewBean().forwardTo(getRequestContext());
    }

    private CCPageTitleModel createPageTitleModel() {

        CCPageTitleModel pageTitleModel = new CCPageTitleModel(
            RequestManager.getRequestContext().getServletContext(),
            "/jsp/node/filterPagetitle.xml");

        // The two buttons get message keys as their values, from the same node.advancedFilter key
        // family as the date picker text.
        pageTitleModel.setValue(
            CHILD_SUBMIT_BUTTON,
            "node.advancedFilter.filterButton");

        pageTitleModel.setValue(
            CHILD_CANCEL_BUTTON,
            "node.advancedFilter.cancelButton");

        return pageTitleModel;
    }

    private void initPropertySheetModel(
        CCPropertySheetModel model, 
        String startDate, 
        String endDate,
        Map filterParamsMap) {
        // Every value is looked up in the session map first and falls back to the defaults.
        model.setValue(
            CHILD_REGEXP_FIELD,
            getParameterValue("regexp", filterParamsMap));
        model.setValue(
            CHILD_RADIO_BUTTON,            
            getParameterValue("higher", filterParamsMap));
        model.setValue(
            CHILD_FILTER_DROPDOWNMENU,
            getParameterValue("filter", filterParamsMap));
        model.setValue(
            CHILD_ENTRY_DROPDOWNMENU,
            getParameterValue("entries", filterParamsMap));
        // A non-null request parameter beats the session map for the dates. Even an empty value,
        // as in a request with start= and nothing after it, is kept rather than replaced by the
        // session or today value.
        if (startDate == null)
            startDate = getParameterValue("start", filterParamsMap);
        model.setValue(
            CHILD_START_DATE_FIELD,
            startDate);
        if (endDate == null)
            endDate = getParameterValue("end", filterParamsMap);
        model.setValue(
            CHILD_END_DATE_FIELD,
            endDate);
    }

    /**
     * A null map, a missing key or a null value all give the default; with no map, for example,
     * "entries" yields "25". An empty string in the map is kept, since it is not null. Map values
     * are cast to String.
     */
    private String getParameterValue(
        String key, 
        Map filterParamsMap) {

        String value = null;
        if (filterParamsMap != null) 
            value = (String)filterParamsMap.get(key);
        if (value == null)
            value = (String)defaultParams.get(key);
        return value;
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError so the call fits inside
     * the static cache expressions in registerChildren.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
