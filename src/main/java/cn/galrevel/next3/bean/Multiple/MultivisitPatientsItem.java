/*
 * Carries the text fields of one patient row; as a MultipleItem it reports TYPE_ONE, since nothing
 * here changes itemType.
 */
package cn.galrevel.next3.bean.Multiple;

public class MultivisitPatientsItem extends MultipleItem {

    private String id = "";
    private String panelCode = "";
    private String userName = "";
    /**
     * The capitalised field names are used as they stand; the phone and survey-name getters and
     * setters read and write them.
     */
    private String Phone = "";
    private String NextSurveyName = "";
    private String userGroupName = "";

    /**
     * Leaves every field as an empty string, so the getters return empty strings rather than null
     * until something is set.
     */
    public MultivisitPatientsItem() { }

    /**
     * Assigns the arguments directly, so a null argument becomes a null field, unlike with the
     * no-argument constructor.
     */
    public MultivisitPatientsItem(String id, String panelCode, String userName, String phone, String nextSurveyName, String userGroupName) {
        this.id = id;
        this.panelCode = panelCode;
        this.userName = userName;
        // No this prefix is needed here because the field Phone differs in case from the parameter
        // phone.
        Phone = phone;
        NextSurveyName = nextSurveyName;
        this.userGroupName = userGroupName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPanelCode() {
        return panelCode;
    }

    public void setPanelCode(String panelCode) {
        this.panelCode = panelCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getNextSurveyName() {
        return NextSurveyName;
    }

    public void setNextSurveyName(String nextSurveyName) {
        NextSurveyName = nextSurveyName;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    public void setUserGroupName(String userGroupName) {
        this.userGroupName = userGroupName;
    }
}
