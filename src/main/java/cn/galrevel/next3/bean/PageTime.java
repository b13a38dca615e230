/*
 * Serializable record of time spent on one survey page: the survey, author and feed IDs, the page
 * number, the index and code of the page's last question, the time spent and an answer time
 * string. The full constructor parses the three IDs from strings. The duration can be overwritten
 * with setDuration or added to with setTotalDuration, and toString renders every field.
 */
package cn.galrevel.next3.bean;

public class PageTime extends IBean {
    private int surveyID;
    private int authorID;
    private int feedID;
    /**
     * Numbers default to zero and strings to empty, so an instance from the no-arg constructor
     * holds no null strings until a setter passes one.
     */
    private int pageNumber = 0;
    private String questionCode = "";
    private int lastQuestionIndex = 0;
    private int duration = 0;
    private String answerTime = "";

    public PageTime() {
    }

    /**
     * @param _SurveyID   当前调查
     * @param _AuthorID   调查人
     * @param _FeedID     返回单元
     * @param _PageNumber 当前页数
     * @param _QuestionIndex 当前页数最后一题索引
     * @param _QuestionCode  当前页最后一题code
     * @param _QuestionSeenDuration 当前页耗时
     * @param _AnswerTime   作答时间
     *
     */
    public PageTime(String _SurveyID, String _AuthorID, String _FeedID, int _PageNumber,
                    int _QuestionIndex, String _QuestionCode, int _QuestionSeenDuration, String _AnswerTime) {
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric IDs, so
        // callers must pass decimal digit strings; for example, "42" becomes 42.
        this.surveyID = Integer.parseInt(_SurveyID);
        this.authorID = Integer.parseInt(_AuthorID);
        this.feedID = Integer.parseInt(_FeedID);
        this.pageNumber = _PageNumber;
        this.lastQuestionIndex = _QuestionIndex;
        this.questionCode = _QuestionCode;
        this.duration = _QuestionSeenDuration;
        this.answerTime = _AnswerTime;
    }

    public int getSurveyID() {
        return surveyID;
    }

    public void setSurveyID(int _SurveyID) {
        this.surveyID = _SurveyID;
    }

    public int getAuthorID() {
        return authorID;
    }

    public void setAuthorID(int _AuthorID) {
        this.authorID = _AuthorID;
    }

    public int getFeedID() {
        return feedID;
    }

    public void setFeedID(int _FeedID) {
        this.feedID = _FeedID;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getQuestionCode() {
        return questionCode;
    }

    public void setQuestionCode(String _QuestionCode) {
        this.questionCode = _QuestionCode;
    }

    public int getLastQuestionIndex() {
        return lastQuestionIndex;
    }

    public void setLastQuestionIndex(int lastQuestionIndex) {
        this.lastQuestionIndex = lastQuestionIndex;
    }

    public int getDuration() {
        return duration;
    }


    /**
     * Replaces the accumulated total, so call this to reset before summing with setTotalDuration.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Adds to the stored duration instead of replacing it: 30 followed by setTotalDuration(15)
     * leaves 45, and very large sums can overflow int.
     */
    public void setTotalDuration(int _dur) {
        this.duration += _dur;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String _AnswerTime) {
        this.answerTime = _AnswerTime;
    }

    @Override
    public String toString() {
        // The IDs are printed inside single quotes even though they are ints, for example
        // surveyID='7'.
        return "PageTime{" +
                "surveyID='" + surveyID + '\'' +
                ", authorID='" + authorID + '\'' +
                ", feedID='" + feedID + '\'' +
                ", pageNumber=" + pageNumber +
                ", lastQuestionIndex=" + lastQuestionIndex +
                ", questionCode='" + questionCode + '\'' +
                ", duration=" + duration +
                ", answerTime='" + answerTime + '\'' +
                '}';
    }
}
