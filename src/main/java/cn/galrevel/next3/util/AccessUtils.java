/*
 * Static helpers that a questionnaire app uses while it shows, checks and fills in questions. They
 * parse matrix exclusion pairs, reorder answer options around fixed top and bottom items
 * (optionally in random groups), and check per-group selection bounds and click rules for dumb
 * mode. skipQuestion turns the current answer and its skip map into a jump target and sets skip
 * flags on the questions it passes over. checkAnswer evaluates a logic string against answers read
 * through app.dbService or against JSON parameters. setAutoAnswer generates random answers and
 * saves them, first filtering qType 0 and 1 options by their hide rules through checkAnswer, and
 * qType 0 options also through setQuestionInclusion. randomColumnArrangement works on three static
 * lists shared by all callers, so it is synchronized.
 */
package cn.galrevel.next3.util;

import cn.galrevel.next3.bean.Answer;
import cn.galrevel.next3.bean.AnswerMap;
import cn.galrevel.next3.bean.Parameter;
import cn.galrevel.next3.bean.Question;
import cn.galrevel.next3.bean.QuestionItem;
import cn.galrevel.next3.bean.RandomGroupConfig;
import cn.galrevel.next3.bean.SkipBean;
import cn.galrevel.next3.bean.UploadFeed;
import cn.galrevel.next3.global.MyApp;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 一些存取操作类
 */

public class AccessUtils {
    public static final int RANDOM_GROUP_ERROR = 174;

    /**
     * 保存上一次的随机排列顺序
     */
    static ArrayList<QuestionItem> columnTopItems = new ArrayList<QuestionItem>();
    /**
     * Holds items with padding 2, placed after the shuffled block. Each randomColumnArrangement
     * call clears it first, and it keeps that call's partition until the next call.
     */
    static ArrayList<QuestionItem> columnBottomItems = new ArrayList<QuestionItem>();
    /**
     * Holds items whose padding is null or neither 1 nor 2. It is the only list that gets shuffled
     * or regrouped.
     */
    static ArrayList<QuestionItem> columnRandomItems = new ArrayList<QuestionItem>();


    /**
     * 矩阵单选排除项目集合
     *
     * @param itemExclude 如 2X2,3X3
     * @return 矩阵单选排除项目集合
     */
    public static HashMap<Integer, ArrayList<Integer>> getMatrixCheckRowExclude(String itemExclude) {
        // Parses pairs of the form row X column into a map from row number to that row's excluded
        // columns. Example: "2X1,2X3,3X3" gives {2=[1,3], 3=[3]}, and a repeated pair such as
        // "2X1,2X1" keeps both entries.
        HashMap<Integer, ArrayList<Integer>> map = new HashMap<Integer, ArrayList<Integer>>();
        // Without a comma the whole string is treated as one pair. Both paths fill the same map.
        if (itemExclude.contains(",")) {
            String[] areaXy = itemExclude.split(",");
            for (int i = 0; i < areaXy.length; i++) {
                getMatrixCheckRowItemExclude(areaXy[i], map);
            }
        } else {
            getMatrixCheckRowItemExclude(itemExclude, map);
        }
        return map;
    }

/**
 * 矩阵单选排除项目
 *
 * @param areaXY 2X2
 * @param map    矩阵单选排除项目集合
 */
private static void getMatrixCheckRowItemExclude(String areaXY, HashMap<Integer, ArrayList<Integer>> map) {
    // Only an uppercase X separates row from column. A pair without it throws
    // ArrayIndexOutOfBoundsException at equals[1], and non-numeric parts make parseInt throw
    // NumberFormatException; both reach the caller.
    String[] equals = areaXY.split("X");
    int rowNumber = Integer.parseInt(equals[0]);
    int calNumber = Integer.parseInt(equals[1]);
    ArrayList<Integer> arrCalNumber;
    // The row's existing list is reused so that several pairs on the same row add up. For such a
    // row the put just stores the same list again.
    if (map.containsKey(rowNumber)) {
        arrCalNumber = map.get(rowNumber);
    } else {
        arrCalNumber = new ArrayList<Integer>();
    }
    arrCalNumber.add(calNumber);
    map.put(rowNumber, arrCalNumber);
}

    /**
     * @param rowNumber          行值为index
     * @param excludeColumnIndex 行排除项目的列的集合
     * @param answerMapArr       答案集合
     */
    public static boolean setMatrixCheckRowItemExcludeState(int rowNumber, ArrayList<Integer> excludeColumnIndex, ArrayList<AnswerMap> answerMapArr) {
        // Returns false as soon as any answer lies in rowNumber at one of the excluded columns.
        // Example: row 2 excluding [1,3] with an answer at (2,3) gives false. With no answers or
        // no excluded columns the loops do nothing and the result is true.
        for (AnswerMap answerMap : answerMapArr) {
            for (Integer excludeColumnNumber : excludeColumnIndex) {
                if (rowNumber == answerMap.getRow() && excludeColumnNumber == answerMap.getCol()) {
                    return false;
                }
            }
        }
        return true;
    }

    /***
     * 列的选项随机排列顺序
     * @param q//题目对象
     * @param rowItemArr//列
     */
    public static synchronized void randomColumnArrangement(Question q, ArrayList<QuestionItem> rowItemArr, boolean isRandomGroup) {

        // The three lists are static and shared, so they are emptied before use. The synchronized
        // modifier keeps concurrent calls from mixing their items.
        columnTopItems.clear();
        columnBottomItems.clear();
        columnRandomItems.clear();

        // position records each item's index before any reordering, so the original order stays
        // readable from the items afterwards.
        for (int i = 0; i < rowItemArr.size(); i++) {
            QuestionItem rColmnsItem = rowItemArr.get(i);
            rColmnsItem.setPosition(i);
            BaseLog.e("选项列随机 rColmnsItem", rColmnsItem.toString());
            // padding 1 pins an item above the random block and padding 2 below it. Top and bottom
            // items keep their given relative order; only the middle block is reordered.
            if (rColmnsItem.padding != null) {
                if (rColmnsItem.padding == 1) {
                    columnTopItems.add(rColmnsItem);
                } else if (rColmnsItem.padding == 2) {
                    columnBottomItems.add(rColmnsItem);
                } else {
                    columnRandomItems.add(rColmnsItem);
                }
            } else {
                columnRandomItems.add(rColmnsItem);
            }
        }

        // Group mode runs only when the caller passes isRandomGroup and the question sets
        // gRSelectNum or a true itemGR_Flag. In every other case the whole middle block is
        // shuffled as one list.
        if (isRandomGroup && (!StringUtils.isEmpty(q.gRSelectNum) || StringUtils.isTrue(q.itemGR_Flag))) {
            HashMap<Integer, ArrayList<QuestionItem>> gMap = new HashMap<>();
            for (QuestionItem qI : columnRandomItems) {
                // Captions are cleared so that only the group heads set further down carry one.
                // gRandomNum must parse as an integer, or parseInt throws and the arrangement
                // stops part way.
                qI.caption = "";
                Integer gRandomMumber = Integer.parseInt(qI.gRandomNum);

                ArrayList<QuestionItem> qItems;
                if (gMap.containsKey(gRandomMumber)) {
                    qItems = gMap.get(gRandomMumber);
                } else {
                    qItems = new ArrayList<>();
                }
                qItems.add(qI);
                gMap.put(gRandomMumber, qItems);
            }

            columnRandomItems.clear();

            // Without gRSelectNum the groups keep the key-set order of the HashMap rather than a
            // shuffled one.
            ArrayList<Integer> groupIDs = new ArrayList<>(gMap.keySet());
            if (!StringUtils.isEmpty(q.gRSelectNum)) {
                //打乱各组的顺序
                Collections.shuffle(groupIDs);
            }

            // With itemGR_Flag the items of each group are shuffled in place, so the lists inside
            // gMap now hold the displayed order.
            if (StringUtils.isTrue(q.itemGR_Flag)) {
                for (Integer groupId : groupIDs) {
                    ArrayList<QuestionItem> itemList = gMap.get(groupId);
                    Collections.shuffle(itemList);
                    columnRandomItems.addAll(itemList);
                }
            } else {
                for (Integer groupId : groupIDs) {
                    columnRandomItems.addAll(gMap.get(groupId));
                }
            }

            // This runs after the shuffling, so get(0) is the first item shown in each group, and
            // that item receives the configured group name as its caption. A group without a
            // matching RandomGroupConfig keeps the empty caption set earlier.
            for (Map.Entry<Integer, ArrayList<QuestionItem>> entry : gMap.entrySet()) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                ArrayList<RandomGroupConfig> rGC = q.getRandomGroupConfig();
                if (rGC != null) {
                    for (RandomGroupConfig r : rGC) {
                        if (r.getGroupID() == entry.getKey()) {
                            entry.getValue().get(0).caption = r.getGroupName();
                        }
                    }
                }

            }

        } else {
            //将随机列的选项进行打乱
            Collections.shuffle(columnRandomItems);
        }
        // The caller's list is rebuilt in place as top items, then the random block, then bottom
        // items. The caller sees the new order through the same list object, with no return value.
        rowItemArr.clear();
        if (columnTopItems.size() > 0) {
            rowItemArr.addAll(columnTopItems);
        }
        if (columnRandomItems.size() > 0) {
            rowItemArr.addAll(columnRandomItems);
        }
        if (columnBottomItems.size() > 0) {
            rowItemArr.addAll(columnBottomItems);
        }
    }

    /***
     * 对AnswerMap 的集合进行排序
     * @param answerMapArr 答案集合
     */
    public static void sortAnswerMapArr(ArrayList<AnswerMap> answerMapArr) {
        // Sorts ascending by the numeric answer value, so "9" comes before "10", unlike string
        // order. If either value fails to parse, the pair compares as 0 (equal).
        Collections.sort(answerMapArr, new Comparator<AnswerMap>() {
            @Override
            public int compare(AnswerMap o1, AnswerMap o2) {
                int ret = 0;
                try {
                    ret = Integer.compare(Integer.parseInt(o1.getAnswerValue()), Integer.parseInt(o2.getAnswerValue()));
                } catch (Exception e) {
                }
                return ret;
            }
        });
    }


    /**
     * Checks each group config in turn and returns a message for the first group whose selection
     * count breaks a bound. It returns an empty string when all groups pass or the config list is
     * empty. A bound of 0 or less switches that side off.
     */
    public static String checkRandomGroup(ArrayList<QuestionItem> questionItems, ArrayList<AnswerMap> answerMapArr, ArrayList<RandomGroupConfig> randomGroupConfigs) {
        for (RandomGroupConfig config : randomGroupConfigs) {
            int selectCount = 0;
            StringBuilder sb = new StringBuilder();

            // Counts the group's members that appear among the answers by answer value; the break
            // makes each member count at most once. Every member's text goes into the message,
            // selected or not.
            for (QuestionItem item : questionItems) {
                String itemValue = item.itemValue + "";
                if (config.getItems().contains(itemValue)) {
                    sb.append(item.itemText).append("、");
                    for (AnswerMap r : answerMapArr) {
                        if (itemValue.equals(r.getAnswerValue())) {
                            selectCount++;
                            break;
                        }
                    }
                }
            }

            // The lower bound is tested before the upper bound. Example: group members A, B, C
            // with lower bound 2 and only A answered return "A、B、C、中最少选择2项", keeping the separator
            // after the last name.
            if (config.getLowerBound() > 0 && selectCount < config.getLowerBound()) {
                return sb.append("中最少选择").append(config.getLowerBound()).append("项").toString();
            } else if (config.getUpperBound() > 0 && selectCount > config.getUpperBound()) {
                return sb.append("中最多选择").append(config.getUpperBound()).append("项").toString();
            }
        }
        return "";
    }

    /**
     * Same check as checkRandomGroup, but a member counts as selected when any answer's column
     * number equals its value. Several rows choosing the same column therefore count that member
     * once.
     */
    public static String checkMatrixRandomGroup(ArrayList<QuestionItem> questionItems, ArrayList<AnswerMap> answerMapArr, ArrayList<RandomGroupConfig> randomGroupConfigs) {
        BaseLog.e("checkRandomGroup", "questionItems = " + GsonUtil.BeanToJson(questionItems));
        BaseLog.e("checkRandomGroup", "answerMapArr = " + GsonUtil.BeanToJson(answerMapArr));
        BaseLog.e("checkRandomGroup", "randomGroupConfigs = " + GsonUtil.BeanToJson(randomGroupConfigs));
        for (RandomGroupConfig config : randomGroupConfigs) {
            int selectCount = 0;
            StringBuilder sb = new StringBuilder();

            for (QuestionItem item : questionItems) {
                String itemValue = item.itemValue + "";
                if (config.getItems().contains(itemValue)) {
                    sb.append(item.itemText).append("、");
                    for (AnswerMap r : answerMapArr) {
                        if (itemValue.equals(String.valueOf(r.getCol()))) {
                            selectCount++;
                            break;
                        }
                    }
                }
            }

            BaseLog.e("checkRandomGroup", "selectCount = " + selectCount);
            BaseLog.e("checkRandomGroup", "LowerBound = " + config.getLowerBound());
            BaseLog.e("checkRandomGroup", "UpperBound = " + config.getUpperBound());

            if (config.getLowerBound() > 0 && selectCount < config.getLowerBound()) {
                return sb.append("中最少选择").append(config.getLowerBound()).append("项").toString();
            } else if (config.getUpperBound() > 0 && selectCount > config.getUpperBound()) {
                return sb.append("中最多选择").append(config.getUpperBound()).append("项").toString();
            }
        }
        return "";
    }


    /**
     * 检查指定的题目或答案选项在dumbFlag启用模式下是不是可以点击
     *
     * @param q            指定的题目
     * @param questionItem 指定的答案选项
     * @return qDumbFlag不为1直接返回true，dumbType为1设置autoChangeDumb为false并返回true。
     * dumbType为2且dummyAnswer为false返回true，否则返回false。
     */
    public static boolean checkDumb(Question q, QuestionItem questionItem) {
        // When qDumbFlag is not 1, every option is clickable. The flag gates the dumbType rules
        // below, which setViewClickAble applies without this test.
        if (q.qDumbFlag != 1) {
            return true;
        } else if (q.dumbType == 1) {
            // Clearing autoChangeDumb changes the option object itself, even though the only
            // result reported is true.
            questionItem.autoChangeDumb = false;
            //忽略陪答
            return true;
        } else if (q.dumbType == 2) {
            //选择陪答
            return !questionItem.dummyAnswer;
        }
        return false;
    }

    /**
     * 检查指定的题目或答案选项在dumbFlag启用模式下是不是可以点击
     *
     * @param q            指定的题目
     * @param questionItem 指定的答案选项
     * @return dumbType为1时设置autoChangeDumb为false并返回true。
     * dumbType为2且dummyAnswer为false返回true，否则返回false。
     */
    public static boolean setViewClickAble(Question q, QuestionItem questionItem) {
        // Unlike checkDumb, this method does not test qDumbFlag. Any dumbType other than 1 or 2
        // makes the option unclickable, whatever the flag says.
        if (q.dumbType == 1) {
            questionItem.autoChangeDumb = false;
            //忽略陪答
            return true;
        } else if (q.dumbType == 2) {
            //选择陪答
            return !questionItem.dummyAnswer;
        }
        return false;
    }


    /**
     * 根据logic字段进入相关检查
     *
     * @param questionArr 题库
     * @param question    当前题目
     * @param answer      答案
     * @return -1表示结束；-2表示条件不符；0表示顺序执行；其他为跳转到的题目位置
     */
    public static int skipQuestion(ArrayList<Question> questionArr, Question question, Answer answer, int currentIndex) {
        // 0 means go on in sequence. It stays 0 when no rule fires or when the target qIndex is
        // not found in questionArr.
        int nextIndex = 0;
        if (question.getSkipQuestionMap() == null) {
            return 0;
        }
        // Skip flags on all later questions are cleared first. Otherwise jumps set by an earlier
        // version of this answer would keep hiding questions after the route changes.
        for (int l = currentIndex + 1; l < questionArr.size(); l++) {
            BaseLog.e("skipQuestion false index =" + l);
            questionArr.get(l).skip = false;
        }
        // Each key is an option value. The loop does not stop at the first rule that fires, so
        // when several fire, the one visited last in the map's iteration order decides nextIndex.
        for (String key : question.getSkipQuestionMap().keySet()) {
            boolean skip = false;
            for (int k = 0; k < answer.getAnswerMapArr().size(); k++) {
                AnswerMap answerMap = answer.getAnswerMapArr().get(k);
                // An option counts as chosen only through an answer map that is not free input and
                // whose value equals the key. Free-text entries never trigger a rule.
                if (!answerMap.isFreeInput() && key.equals(answerMap.getAnswerValue())) {
                    skip = true;
                    break;
                }
            }
            BaseLog.e("skipQuestion = " + key + " ; answered = " + skip);
            SkipBean skipBean = question.getSkipQuestionMap().get(key);
            // skipType 1 fires when the option was chosen and skipType 0 when it was not. Any
            // other combination leaves nextIndex unchanged.
            if (skip && skipBean.getSkipType() == 1) {
                //判断是否结束
                if (skipBean.getSkipIndex() == -1) {
                    // skipIndex -1 ends the questionnaire. -2 shows a toast naming the option and
                    // reports the condition as not met.
                    nextIndex = -1;
                } else if (skipBean.getSkipIndex() == -2) {//判断条件不符
                    BaseToast.showShortToast("第" + key + "个选项，条件不符。");
                    nextIndex = -2;
                } else {
                    if (skipBean.getSkipType() == 1) {
                        // Any other skipIndex is a qIndex number, turned into a list position by a
                        // linear search in which the first matching question wins.
                        for (int k = 0; k < questionArr.size(); k++) {
                            if (questionArr.get(k).qIndex == skipBean.getSkipIndex()) {
                                nextIndex = k;
                                break;
                            }
                        }
                    }
                }
            } else if (!skip && skipBean.getSkipType() == 0) {
                //判断是否结束
                if (skipBean.getSkipIndex() == -1) {
                    nextIndex = -1;
                } else if (skipBean.getSkipIndex() == -2) {//条件不符
                    BaseToast.showShortToast("第" + key + "个选项，条件不符。");
                    nextIndex = -2;
                } else {
                    for (int k = 0; k < questionArr.size(); k++) {
                        if (questionArr.get(k).qIndex == skipBean.getSkipIndex()) {
                            nextIndex = k;
                            break;
                        }
                    }
                }
            }
        }

        // Marks every question strictly between the current one and the target as skipped.
        // Example: currentIndex 2 and nextIndex 5 flag positions 3 and 4. A target at or before
        // currentIndex+1 flags nothing but is still returned.
        if (nextIndex > 0) {
            for (int i = currentIndex + 1; i < nextIndex; i++) {
                BaseLog.e("skipQuestion true index =" + i);
                questionArr.get(i).skip = true;
            }
            return nextIndex;
        } else if (nextIndex == -1) {
            return -1;
        } else if (nextIndex == -2) {
            return -2;
        }
        return 0;
    }

    /**
     * 验证logic条件
     *
     * @param app        MyApp
     * @param parameters 参数
     * @return true logic条件通过 false 不通过
     */
    public static boolean checkAnswer(MyApp app, String qId, String uuid, String logic, String parameters) {
        //规则为空时不通过
        if (Util.isEmpty(logic)) {
            // A rule that Util.isEmpty reports as empty never passes, so callers get false rather
            // than an unconditional pass.
            return false;
        }
        String[] strArrKH;
        int link = 0;
        //根据逻辑分割
        if (-1 != logic.indexOf("&&")) {
            // link 1 means every segment must pass (split on &&); link 2 means one passing segment
            // is enough (split on ||). When both appear, the rule is split only on &&, and any ||
            // stays in the segment text, where the | tests below see it.
            link = 1;
            strArrKH = logic.split("&&");
        } else {
            link = 2;
            strArrKH = logic.split("\\|\\|");
        }

        if (Util.isEmpty(strArrKH)) {
            return false;
        }
        boolean flag = false;
        // A segment's form is chosen by punctuation, tested in this order: no comma; at most two
        // comma parts; a single |; a single &; otherwise a single three-part condition. The order
        // matters because one segment can satisfy several of these tests.
        for (String s : strArrKH) {

            String str = s.trim();
            boolean isAble = false;
            // Form "Q:row:col:col...", or with | "Q:row:cols|row:cols". The text before the first
            // colon names the source question, whose stored answer is fetched by uuid; with no
            // answer, the segment fails.
            if (!str.contains(",")) {
                int r = str.indexOf(":");
                String qSiteOption = str.substring(0, r); //避题的题号
                String qSiteAnswer = str.substring(r + 1); //避题的选样
                ArrayList<AnswerMap> answerMapLists = new ArrayList<>();
                Answer answer = app.dbService.getAnswer(uuid, qSiteOption);
                if (answer != null) {
                    answerMapLists = answer.getAnswerMapArr();
                }
                if (!Util.isEmpty(answerMapLists)) {
                    // Example: "Q5:1:2:3|2:4" passes when row 1 of Q5 holds value 2 or 3, or row 2
                    // holds value 4. The first alternative that matches ends the loop.
                    if (qSiteAnswer.indexOf("|") != -1) {
                        String[] activeQSiteArray = qSiteAnswer.split("\\|");
                        for (int m = 0; m < activeQSiteArray.length; m++) {
                            int index2 = activeQSiteArray[m].indexOf(":");
                            String rowsFlag = activeQSiteArray[m].substring(0, index2); //避题的题的题项
                            String activeColumns = activeQSiteArray[m].substring(index2 + 1); //避题的选样的列表
                            String[] activeColumnsArray = activeColumns.split(":"); //遍历列表
                            AnswerMap answerMap = new AnswerMap();
                            // If no answer map has this row, the freshly created AnswerMap is
                            // compared instead. The row text must parse as an integer.
                            for (AnswerMap tempAnswerMap : answerMapLists) {
                                if (tempAnswerMap.getRow() == Integer.parseInt(rowsFlag.trim())) {
                                    answerMap = tempAnswerMap;
                                    break;
                                }
                            }
                            String upperSelect = answerMap.getAnswerValue();
                            System.out.println("上一道的值:" + upperSelect);
                            for (String anActiveColumnsArray : activeColumnsArray) {
                                System.out.println("本道逻辑可跳的值:" + anActiveColumnsArray);
                            }
                            // Util.isHave receives the listed columns and the row's answer value,
                            // and its result alone decides this alternative.
                            if (Util.isHave(activeColumnsArray, upperSelect)) {
                                isAble = true;
                                break;
                            }
                        }
                    } else {
                        // Without |, qSiteAnswer is one "row:col:col..." entry, and the same row
                        // lookup runs once.
                        int index2 = qSiteAnswer.indexOf(":");
                        String q = qSiteAnswer.substring(0, index2); //避题的题的题号
                        String colsFlag = qSiteAnswer.substring(index2 + 1);
                        String[] activeColumnsArray = colsFlag.split(":");
                        AnswerMap answerMap = new AnswerMap();
                        for (AnswerMap tempAnswerMap : answerMapLists) {
                            if (tempAnswerMap.getRow() == Integer.parseInt(q.trim())) {
                                answerMap = tempAnswerMap;
                                break;
                            }
                        }
                        String upperSelect = answerMap.getAnswerValue();
                        System.out.println("上一道的值:" + upperSelect);
                        for (String anArray : activeColumnsArray) {
                            System.out.println("本道逻辑可跳的值:" + anArray);
                        }
                        if (Util.isHave(activeColumnsArray, upperSelect)) {
                            isAble = true;
                        }
                    }
                }
            } else if (str.split(",").length <= 2) {
                // Form "Q,v1:v2": passes when any answer map stored for Q has one of the listed
                // values, whatever its row. A segment such as "Q," splits into a single part and
                // leaves isAble false.
                String[] Ks = str.split(",");//参数集合
                if (Ks.length == 2) {
                    String qSiteOption = Ks[0];
                    String qSiteAnswer = Ks[1];
                    Answer answer = app.dbService.getAnswer(uuid, qSiteOption);
                    ArrayList<AnswerMap> answerMapLists = new ArrayList<>();
                    if (answer != null) {
                        answerMapLists = answer.getAnswerMapArr();
                    }
                    if (!Util.isEmpty(answerMapLists)) {
                        String[] activeColumnsArray = qSiteAnswer.split(":");
                        for (AnswerMap tempAnswerMap : answerMapLists) {
                            String upperSelect = tempAnswerMap.getAnswerValue();
                            System.out.println("上一道的值:" + upperSelect);
                            for (String anArray : activeColumnsArray) {
                                System.out.println("本道逻辑可跳的值:" + anArray);
                            }
                            if (Util.isHave(activeColumnsArray, upperSelect)) {
                                isAble = true;
                                break;
                            }
                        }
                    }
                }
            } else if (str.contains("|")) {
                // Form "left|right", where each side is "subject,operator,target"; the segment
                // passes when either side passes. Only the first two pieces around | are used, and
                // the left side must have exactly three comma parts or both sides stay false.
                String strB, strE;
                String[] tempArrKHOr = str.split("\\|");
                strB = tempArrKHOr[0];
                strE = tempArrKHOr[1];
                String[] produceDumpArr = strB.split(",");//|前的参数集合
                String[] startDumpArr = strE.split(",");//|后的参数集合
                boolean first = false;
                boolean second = false;
                if (produceDumpArr.length == 3) {
                    String[] dumbFirstArr = produceDumpArr[0].split(":");//|前的逻辑
                    String[] dumbSecondArr = startDumpArr[0].split(":");//|后的逻辑
                    // A subject written as "Q:row" is read from a stored answer. A subject with no
                    // colon on both sides names a parameter sid. A mixed pair makes both sides
                    // false.
                    if (dumbFirstArr.length == 2 && dumbSecondArr.length == 2) {
                        String activeQuestion = dumbFirstArr[0];
                        String activeQuestionRow = dumbFirstArr[1];
                        if (Util.isEmpty(activeQuestion) || Util.isEmpty(activeQuestionRow)) {
                            first = false;
                        } else {
                            Answer answer = app.dbService.getAnswer(uuid, activeQuestion);
                            ArrayList<AnswerMap> answerMapLists = new ArrayList<>();
                            if (answer != null) {
                                answerMapLists = answer.getAnswerMapArr();
                            }

                            if (Util.isEmpty(answerMapLists)) {
                                first = false;
                            } else {
                                AnswerMap answerMap = new AnswerMap();
                                for (AnswerMap tempAnswerMap : answerMapLists) {
                                    if (tempAnswerMap.getRow() == Integer.parseInt(activeQuestionRow.trim())) {
                                        answerMap = tempAnswerMap;
                                        break;
                                    }
                                }
                                // This side compares the stored answer text, not its value.
                                String activeQuestionValue = answerMap.getAnswerText();
                                int anotherColumnsType = -1;

                                Question tempQuestion = app.dbService.getQuestion(qId, activeQuestion);
                                if (tempQuestion != null) {
                                    ArrayList<QuestionItem> quesItems = tempQuestion.getColItemArr();

                                    if (!Util.isEmpty(quesItems)) {
                                        // The column item at the row index supplies a type, which
                                        // is appended to the operator as ":type". Example:
                                        // operator ">" with type 2 becomes ">:2". The row index
                                        // has to be below the column count here, otherwise get
                                        // throws IndexOutOfBoundsException.
                                        QuestionItem quesItem = quesItems.get(Integer.parseInt(activeQuestionRow.trim()));
                                        if (quesItem != null) {
                                            anotherColumnsType = quesItem.getType();
                                        }
                                    }
                                }
                                if (-1 != anotherColumnsType) {
                                    produceDumpArr[1] = produceDumpArr[1] + ":" + anotherColumnsType;
                                }
                                // Util.isPass gets the answer text, the operator (with the type
                                // when one was found) and the target, and its result becomes this
                                // side's outcome.
                                if (Util.isPass(activeQuestionValue, produceDumpArr[1], produceDumpArr[2])) {
                                    first = true;
                                } else {
                                    first = false;
                                }
                            }
                        }
                        // The right side repeats the same lookup, type suffix and isPass call for
                        // its own question and row.
                        String anotherQuestion = dumbSecondArr[0];
                        String anotherQuestionRow = dumbSecondArr[1];
                        if (Util.isEmpty(anotherQuestion) || Util.isEmpty(anotherQuestionRow)) {
                            second = false;
                        } else {
                            Answer answer = app.dbService.getAnswer(uuid, anotherQuestion);
                            ArrayList<AnswerMap> answerMapLists = new ArrayList<>();
                            if (answer != null) {
                                answerMapLists = answer.getAnswerMapArr();
                            }
                            if (Util.isEmpty(answerMapLists)) {
                                second = false;
                            } else {
                                AnswerMap answerMap = new AnswerMap();
                                for (AnswerMap tempAnswerMap : answerMapLists) {
                                    if (tempAnswerMap.getRow() == Integer.parseInt(anotherQuestionRow.trim())) {
                                        answerMap = tempAnswerMap;
                                        break;
                                    }
                                }
                                String anotherColumnsValue = answerMap.getAnswerText();
                                int anotherColumnsType = -1;
                                Question tempQuestion = app.dbService.getQuestion(qId, anotherQuestion);
                                if (tempQuestion != null) {
                                    ArrayList<QuestionItem> rowItemArr = tempQuestion.getColItemArr();
                                    if (!Util.isEmpty(rowItemArr)) {
                                        QuestionItem rowItem = rowItemArr.get(Integer.parseInt(anotherQuestionRow.trim()));
                                        if (rowItem != null) {
                                            anotherColumnsType = rowItem.getType();
                                        }
                                    }
                                }
                                if (-1 != anotherColumnsType) {
                                    startDumpArr[1] = startDumpArr[1] + ":" + anotherColumnsType;
                                }
                                if (Util.isPass(anotherColumnsValue, startDumpArr[1], startDumpArr[2])) {
                                    second = true;
                                } else {
                                    second = false;
                                }
                            }
                        }
                    } else if (dumbFirstArr.length == 1 && dumbSecondArr.length == 1) {
                        String content1 = "";
                        ArrayList<Parameter> parameterList = new ArrayList<>();
                        // Parameters come as a JSON array that GsonUtil decodes into Parameter
                        // objects. With an empty parameters string the list stays empty, content1
                        // and content2 stay empty, and both sides fail.
                        if (!Util.isEmpty(parameters)) {
                            parameterList.clear();
                            ArrayList<Parameter> tempParameterList = GsonUtil.JsonToList(parameters, Parameter.class);
                            if (!Util.isEmpty(tempParameterList)) {
                                parameterList.addAll(tempParameterList);
                            }
                        }
                        if (parameterList.size() > 0) {
                            for (Parameter parameter : parameterList) {
                                // The stored sid is trimmed before comparing, but the subject from
                                // the rule text is compared as written.
                                if (parameter.getSid().trim().equals(produceDumpArr[0])) {
                                    System.out.println("content:" + content1);
                                    content1 = parameter.getContent();
                                    break;
                                }
                            }
                        }
                        if (Util.isEmpty(content1)) {
                            first = false;
                        } else {
                            // Three evaluators are tried in order. isMath runs when target and
                            // content pass the isFormat check with code 9 and the operator does
                            // not. A date comparison runs when the operator contains '-' and is
                            // longer than five characters. Otherwise isRespondentsMatching
                            // decides.
                            if (Util.isFormat(produceDumpArr[2], 9)
                                    &&
                                    Util.isFormat(content1, 9)
                                    && !Util.isFormat(produceDumpArr[1], 9)) {
                                if (Util.isMath(content1, produceDumpArr[1], produceDumpArr[2])) {
                                    first = true;
                                } else {
                                    first = false;
                                }
                            } else {
                                if (produceDumpArr[1].indexOf("-") != -1
                                        && produceDumpArr[1].length() > 5) {//时间判断
                                    try {
                                        if (Util.getDateCompare(produceDumpArr[2],
                                                content1, produceDumpArr[1])) {
                                            first = true;
                                        } else {
                                            first = false;
                                        }
                                    } catch (ParseException e) {
                                        // A date that fails to parse counts as not passing and the
                                        // rule goes on, so one bad value does not abort the whole
                                        // check.
                                        first = false;
                                        e.printStackTrace();
                                    }
                                } else if (Util.isRespondentsMatching(content1, produceDumpArr[1], produceDumpArr[2])) {
                                    first = true;
                                } else {
                                    first = false;
                                }
                            }
                        }
                        //未找到对应参数时沿用前一个参数的值
                        String content2 = content1;
                        if (parameterList.size() > 0) {
                            for (Parameter parameter : parameterList) {
                                if (parameter.getSid().trim().equals(startDumpArr[0])) {
                                    content2 = parameter.getContent();
                                    break;
                                }
                            }
                        }
                        if (Util.isEmpty(content2)) {
                            second = false;
                        } else {
                            if (Util.isFormat(startDumpArr[2], 9)
                                    &&
                                    Util.isFormat(content2, 9)
                                    && !Util.isFormat(startDumpArr[1], 9)) {
                                if (Util.isMath(content2, startDumpArr[1], startDumpArr[2])) {
                                    second = true;
                                } else {
                                    second = false;
                                }
                            } else {
                                if (startDumpArr[1].contains("-") && startDumpArr[1].length() > 5) {//时间判断
                                    try {
                                        if (Util.getDateCompare(startDumpArr[2],
                                                content2, startDumpArr[1])) {
                                            second = true;
                                        } else {
                                            second = false;
                                        }
                                    } catch (ParseException e) {
                                        second = false;
                                        e.printStackTrace();
                                    }
                                } else if (!Util.isRespondentsMatching(content2, startDumpArr[1], startDumpArr[2])) {
                                    second = false;
                                } else {
                                    second = true;
                                }
                            }
                        }
                    } else {
                        first = false;
                        second = false;
                    }
                }
                // A |-segment passes when at least one of its two sides passed.
                isAble = first || second;
            } else if (str.indexOf("&") != -1) {
                // Form "left&right" with the same side syntax as the | form, but both sides must
                // pass. Answer-based and parameter-based sides are handled exactly as in that
                // form.
                String strB, strE;
                String[] tempArrKHAnd = str.split("&");
                strB = tempArrKHAnd[0];
                strE = tempArrKHAnd[1];
                String[] produceArr = strB.split(",");//&前的参数集合
                String[] startArr = strE.split(",");//&后的参数集合
                String[] produceDump = produceArr[0].split(":");//&前的逻辑
                String[] startDump = startArr[0].split(":");//&后的逻辑

                boolean first = false;
                boolean second = false;
                if (produceDump.length == 2 && startDump.length == 2) {
                    String activeQuestion = produceDump[0];
                    String activeQuestionRow = produceDump[1];
                    if (Util.isEmpty(activeQuestion) || Util.isEmpty(activeQuestionRow)) {
                        first = false;
                    } else {
                        Answer answer = app.dbService.getAnswer(uuid, activeQuestion);
                        ArrayList<AnswerMap> answerMapLists = new ArrayList<>();
                        if (answer != null) {
                            answerMapLists = answer.getAnswerMapArr();
                        }

                        if (Util.isEmpty(answerMapLists)) {
                            first = false;
                        } else {
                            AnswerMap answerMap = new AnswerMap();
                            for (AnswerMap tempAnswerMap : answerMapLists) {
                                if (tempAnswerMap.getRow() == Integer.parseInt(activeQuestionRow.trim())) {
                                    answerMap = tempAnswerMap;
                                    break;
                                }
                            }
                            String activeQuestionValue = answerMap.getAnswerText();
                            int anotherColumnsType = -1;

                            Question tempQuestion = app.dbService.getQuestion(qId, activeQuestion);
                            if (tempQuestion != null) {
                                ArrayList<QuestionItem> quesItems = tempQuestion.getColItemArr();
                                if (!Util.isEmpty(quesItems)) {
                                    QuestionItem quesItem = quesItems.get(Integer.parseInt(activeQuestionRow.trim()));
                                    if (quesItem != null) {
                                        anotherColumnsType = quesItem.getType();
                                    }
                                }
                            }
                            if (-1 != anotherColumnsType) {
                                produceArr[1] = produceArr[1] + ":" + anotherColumnsType;
                            }
                            if (Util.isPass(activeQuestionValue, produceArr[1], produceArr[2])) {
                                first = true;
                            } else {
                                first = false;
                            }
                        }
                    }
                    String anotherQuestion = startDump[0];
                    String anotherQuestionRow = startDump[1];
                    if (Util.isEmpty(anotherQuestion) || Util.isEmpty(anotherQuestionRow)) {
                        second = false;
                    } else {
                        Answer answer = app.dbService.getAnswer(uuid, anotherQuestion);
                        ArrayList<AnswerMap> answerMapLists = new ArrayList<>();
                        if (answer != null) {
                            answerMapLists = answer.getAnswerMapArr();
                        }
                        if (Util.isEmpty(answerMapLists)) {
                            second = false;
                        } else {
                            AnswerMap answerMap = new AnswerMap();
                            for (AnswerMap tempAnswerMap : answerMapLists) {
                                if (tempAnswerMap.getRow() == Integer.parseInt(anotherQuestionRow.trim())) {
                                    answerMap = tempAnswerMap;
                                    break;
                                }
                            }
                            String anotherColumnsValue;
                            int anotherColumnsType = -1;
                            // Only this right side switches on the source question's qType: for
                            // qType 0 it compares the answer value instead of the text.
                            if (app.dbService.getQuestion(qId, anotherQuestion).qType == 0) {
                                anotherColumnsValue = answerMap.getAnswerValue();
                            } else {
                                anotherColumnsValue = answerMap.getAnswerText();
                            }
                            BaseLog.e("answerMap.getAnswerText() = " + answerMap.toString());
                            Question tempQuestion = app.dbService.getQuestion(qId, anotherQuestion);
                            if (tempQuestion != null) {
                                ArrayList<QuestionItem> rowItemArr = tempQuestion.getColItemArr();
                                if (!Util.isEmpty(rowItemArr)) {
                                    QuestionItem rowItem = rowItemArr.get(Integer.parseInt(anotherQuestionRow.trim()));
                                    if (rowItem != null) {
                                        anotherColumnsType = rowItem.getType();
                                    }
                                }
                            }
                            if (-1 != anotherColumnsType) {
                                startArr[1] = startArr[1] + ":" + anotherColumnsType;
                            }
                            System.out.println("dumbSecondArr[1]=" + startArr[1]);
                            if (Util.isPass(anotherColumnsValue, startArr[1], startArr[2])) {
                                second = true;
                            } else {
                                second = false;
                            }
                        }
                    }
                } else if (produceDump.length == 1 && startDump.length == 1) {
                    // Parameter-based sides look up sids and choose among isMath, date comparison
                    // and isRespondentsMatching in the same order as in the | form.
                    String content1 = "";
                    ArrayList<Parameter> parameterList = new ArrayList<>();
                    if (!Util.isEmpty(parameters)) {
                        parameterList.clear();
                        ArrayList<Parameter> tempParameterList = GsonUtil.JsonToList(parameters, Parameter.class);
                        if (!Util.isEmpty(tempParameterList)) {
                            parameterList.addAll(tempParameterList);
                        }
                    }
                    if (parameterList.size() > 0) {
                        for (Parameter parameter : parameterList) {
                            if (parameter.getSid().trim().equals(produceArr[0])) {
                                content1 = parameter.getContent();
                                break;
                            }
                        }
                    }
                    if (Util.isEmpty(content1)) {
                        first = false;
                    } else {
                        if (Util.isFormat(produceArr[2], 9)
                                &&
                                Util.isFormat(content1, 9)
                                && !Util.isFormat(produceArr[1], 9)) {
                            if (Util.isMath(content1, produceArr[1], produceArr[2])) {
                                first = true;
                            } else {
                                first = false;
                            }
                        } else {
                            if (produceArr[1].indexOf("-") != -1
                                    && produceArr[1].length() > 5) {//时间判断
                                try {
                                    if (Util.getDateCompare(produceArr[2],
                                            content1, produceArr[1])) {
                                        first = true;
                                    } else {
                                        first = false;
                                    }
                                } catch (ParseException e) {
                                    first = false;
                                    e.printStackTrace();
                                }
                            } else if (Util.isRespondentsMatching(content1, produceArr[1], produceArr[2])) {
                                first = true;
                            } else {
                                first = false;
                            }
                        }
                    }
                    //未找到对应参数时沿用前一个参数的值
                    String content2 = content1;
                    if (parameterList.size() > 0) {
                        for (Parameter parameter : parameterList) {
                            if (parameter.getSid().trim().equals(startArr[0])) {
                                content2 = parameter.getContent();
                                break;
                            }
                        }
                    }
                    if (Util.isEmpty(content2)) {
                        second = false;
                    } else {
                        if (Util.isFormat(startArr[2], 9)
                                &&
                                Util.isFormat(content2, 9)
                                && !Util.isFormat(startArr[1], 9)) {
                            if (Util.isMath(content2, startArr[1], startArr[2])) {
                                second = true;
                            } else {
                                second = false;
                            }
                        } else {
                            if (startArr[1].indexOf("-") != -1
                                    && startArr[1].length() > 5) {//时间判断
                                try {
                                    if (Util.getDateCompare(startArr[2],
                                            content2, startArr[1])) {
                                        second = true;
                                    } else {
                                        second = false;
                                    }
                                } catch (ParseException e) {
                                    second = false;
                                    e.printStackTrace();
                                }
                            } else if (Util.isRespondentsMatching(content2, startArr[1], startArr[2])) {
                                second = true;
                            } else {
                                second = false;
                            }
                        }
                    }
                } else {
                    first = false;
                    second = false;
                }
                // An &-segment passes only when both of its sides passed.
                isAble = first && second;
            } else {
                // This is the fallback: a single "subject,operator,target" condition. It is
                // reached only when the segment has at least three comma parts and neither | nor
                // &.
                String[] produceArr = str.split(",");//参数集合
                String[] produceDump = produceArr[0].split(":");
                boolean qualifiedRule = true;
                if (produceDump.length == 2) {
                    String activeQuestion = produceDump[0];
                    String activeQuestionRow = produceDump[1];
                    if (Util.isEmpty(activeQuestion) || Util.isEmpty(activeQuestionRow)) {
                        qualifiedRule = false;
                    } else {
                        Answer answer = app.dbService.getAnswer(uuid, activeQuestion);
                        ArrayList<AnswerMap> answerMapLists = new ArrayList<>();
                        if (answer != null) {
                            answerMapLists = answer.getAnswerMapArr();
                        }
                        if (Util.isEmpty(answerMapLists)) {
                            qualifiedRule = false;
                        } else {
                            AnswerMap answerMap = new AnswerMap();
                            for (AnswerMap tempAnswerMap : answerMapLists) {
                                if (tempAnswerMap.getRow() == Integer.parseInt(activeQuestionRow.trim())) {
                                    answerMap = tempAnswerMap;
                                    break;
                                }
                            }
                            String anotherColumnsValue = answerMap.getAnswerText();
                            int anotherColumnsType = -1;
                            Question tempQuestion = app.dbService.getQuestion(qId, activeQuestion);
                            if (tempQuestion != null) {
                                ArrayList<QuestionItem> rowItemArr = tempQuestion.getColItemArr();
                                if (!Util.isEmpty(rowItemArr)) {
                                    QuestionItem rowItem = null;
                                    // Here the row index is checked against the column count, so
                                    // an out-of-range row just leaves the operator without a type
                                    // suffix.
                                    if (Integer.parseInt(activeQuestionRow.trim()) < rowItemArr.size()) {
                                        rowItem = rowItemArr.get(Integer.parseInt(activeQuestionRow.trim()));
                                    }
                                    if (rowItem != null) {
                                        anotherColumnsType = rowItem.getType();
                                    }
                                }
                            }
                            if (-1 != anotherColumnsType) {
                                produceArr[1] = produceArr[1] + ":" + anotherColumnsType;
                            }
                            if (Util.isPass(anotherColumnsValue, produceArr[1], produceArr[2])) {
                                qualifiedRule = true;
                            } else {
                                qualifiedRule = false;
                            }
                        }
                    }
                } else if (produceDump.length == 1) {
                    String content1 = "";
                    ArrayList<Parameter> parameterList = new ArrayList<>();
                    if (!Util.isEmpty(parameters)) {
                        parameterList.clear();
                        ArrayList<Parameter> tempParameterList = GsonUtil.JsonToList(parameters, Parameter.class);
                        if (!Util.isEmpty(tempParameterList)) {
                            parameterList.addAll(tempParameterList);
                        }
                    }
                    if (parameterList.size() > 0) {
                        for (Parameter parameter : parameterList) {
                            if (parameter.getSid().trim().equals(produceArr[0])) {
                                content1 = parameter.getContent();
                                break;
                            }
                        }
                    }
                    if (Util.isEmpty(content1)) {
                        qualifiedRule = false;
                    } else {
                        if (Util.isFormat(produceArr[2], 9)
                                &&
                                Util.isFormat(content1, 9)
                                && !Util.isFormat(produceArr[1], 9)) {
                            if (Util.isMath(content1, produceArr[1], produceArr[2])) {
                                qualifiedRule = true;
                            } else {
                                qualifiedRule = false;
                            }
                        } else {
                            if (produceArr[1].indexOf("-") != -1
                                    && produceArr[1].length() > 5) {//时间判断
                                try {
                                    if (Util.getDateCompare(produceArr[2],
                                            content1, produceArr[1])) {
                                        qualifiedRule = true;
                                    } else {
                                        qualifiedRule = false;
                                    }
                                } catch (ParseException e) {
                                    qualifiedRule = false;
                                    e.printStackTrace();
                                }
                            } else if (Util.isRespondentsMatching(content1, produceArr[1], produceArr[2])) {
                                qualifiedRule = true;
                            } else {
                                qualifiedRule = false;
                            }
                        }
                    }
                } else {
                    // A subject with two or more colons fails the segment.
                    qualifiedRule = false;
                }
                isAble = qualifiedRule;
            }
            //&&时全部通过才通过，||时任一通过即通过
            if (isAble) {
                // For &&, a pass moves on to the next segment and a failure ends the loop. For ||,
                // a pass ends the loop and a failure moves on. Either way, flag holds the combined
                // result when the loop exits.
                flag = true;
                if (1 == link) {
                    continue;
                } else {
                    break;
                }
            } else {
                flag = false;
                if (1 == link) {
                    break;
                } else {
                    continue;
                }
            }
        }
        // Both links come down to returning flag. With || and every segment failing, flag is false
        // from the last one.
        if ((1 == link && flag) || (2 == link && flag)) {
            return true;
        } else {
            return false;
        }
    }


    /***
     * 模拟数据时做为题目的答案添加数据 setAutoAnswer
     * @param answer  添加的答案
     * @param app MyApp
     * @param feed 答案对应的问卷
     * @param q 传入的题目
     * @param qId 问卷id
     */
    public static void setAutoAnswer(Answer answer, MyApp app, UploadFeed feed, Question q, String qId) {
        BaseLog.e("setAutoAnswer = " + q);
        // The generated maps replace the answer's list at the end. A qType without a case here
        // stores an empty list.
        ArrayList<AnswerMap> answerMapArr = new ArrayList<>();
        Random rand = new Random();

        switch (q.qType) {
            case 5:
                // For qType 5, one random column item becomes the only answer. An empty column
                // list makes nextInt throw IllegalArgumentException.
                QuestionItem qItem_2 = q.getColItemArr().get(rand.nextInt(q.getColItemArr().size()));
                String answerName_2 = Util.GetAnswerName(q, null, 0, 0, false, false);
                AnswerMap answerMapItem_2 = new AnswerMap();
                answerMapItem_2.setAnswerName(answerName_2);
                answerMapItem_2.setAnswerValue(String.valueOf(qItem_2.itemValue));
                answerMapItem_2.setAnswerText(qItem_2.itemText);
                answerMapArr.add(answerMapItem_2);
                break;
            case 3:
                // For qType 3, every row item gets the fixed placeholder text, prefixed by its
                // caption when it has one. itemValue is overwritten with the row index, which
                // changes the question's own items.
                for (int i = 0; i < q.getRowItemArr().size(); i++) {
                    QuestionItem qItem_4 = q.getRowItemArr().get(i);
                    qItem_4.itemValue = i;

                    String answerName_4 = Util.GetAnswerName(q, qItem_4, 0, 0, true, false);
                    AnswerMap answerMapItem_4 = new AnswerMap();
                    answerMapItem_4.setAnswerName(answerName_4);
                    answerMapItem_4.setAnswerValue("自动生成答案");
                    answerMapItem_4.setAnswerText(Util.isEmpty(qItem_4.caption) ? "自动生成答案" : qItem_4.caption + ":" + "自动生成答案");
                    answerMapArr.add(answerMapItem_4);
                }
                break;
            case 0://单选
                ArrayList<QuestionItem> questionItems = new ArrayList<>();
                questionItems.addAll(q.getRowItemArr());
                // The loop walks backwards so that removing by index does not skip the following
                // item. hide 1 always removes an item. hideType 1 keeps an item only when its
                // hideList rule passes, and hideType 2 removes it when the rule passes.
                for (int i = questionItems.size() - 1; i >= 0; i--) {
                    QuestionItem qItem = questionItems.get(i);
                    if (qItem.hide == 1) {
                        questionItems.remove(i);
                    } else if (qItem.hideType != 0 && !StringUtils.isEmpty(qItem.hideList)) {
                        boolean isExcuted = AccessUtils.checkAnswer(app, qId, feed.getUuid(), qItem.hideList, feed.getParametersStr());
                        if (qItem.hideType == 1 && !isExcuted) {
                            questionItems.remove(i);
                        } else if (qItem.hideType == 2 && isExcuted) {
                            questionItems.remove(i);
                        }
                    }
                }
                // setQuestionInclusion then drops or rewrites items based on the source questions
                // this question filters or cites, before one survivor is drawn.
                AccessUtils.setQuestionInclusion(app, feed, q, questionItems);
                // If the filters leave no items, nextInt(0) throws IllegalArgumentException.
                QuestionItem itemSingle = questionItems.get(rand.nextInt(questionItems.size()));
                if (itemSingle != null) {
                    AnswerMap answerMapItemSingle = new AnswerMap();
                    answerMapItemSingle.setAnswerName(Util.GetAnswerName(q, itemSingle, 0, 0, false, false));
                    String parentValue = String.valueOf(itemSingle.itemValue);
                    String parentText = "";
                    // For a child item, the parent's value and text go into the answer. Otherwise
                    // the parent value is the item's own value and the parent text is empty.
                    if (itemSingle.isChild) {
                        parentValue = String.valueOf(itemSingle.parentItem);
                        parentText = itemSingle.parentText;
                    }
                    answerMapItemSingle.setParentText(parentText);
                    answerMapItemSingle.setParentValue(parentValue);
                    answerMapItemSingle.setAnswerValue(String.valueOf(itemSingle.itemValue));
                    answerMapItemSingle.setAnswerText(itemSingle.itemText);
                    answerMapItemSingle.setRow(itemSingle.itemValue);
                    if (itemSingle.isAnOther == 1) {
                        answerMapItemSingle.setAnswerForFreeInput(1);
                    }
                    answerMapArr.add(answerMapItemSingle);
                    // Items flagged isOther or freeInput add a second map carrying placeholder
                    // text, with the same row and parent data as the first.
                    if (itemSingle.isOther == 1 || itemSingle.freeInput == 1) {
                        AnswerMap freeAnswerMap = new AnswerMap();
                        freeAnswerMap.setAnswerName(Util.GetAnswerName(q, itemSingle, 0, 0, true, false));
                        freeAnswerMap.setParentText(parentText);
                        freeAnswerMap.setParentValue(parentValue);
                        freeAnswerMap.setAnswerValue("自动生成答案");
                        freeAnswerMap.setRow(itemSingle.itemValue);
                        freeAnswerMap.setAnswerText(itemSingle.itemText);
                        answerMapArr.add(freeAnswerMap);
                    }
                }
                break;
            case 6://矩阵单选
                // Each row gets exactly one random column, plus a fill map when that column takes
                // free input.
                for (int i = 0; i < q.getRowItemArr().size(); i++) {
                    QuestionItem qItem_6 = q.getRowItemArr().get(i);
                    QuestionItem qItem_6_Cal = q.getColItemArr().get(rand.nextInt(q.getColItemArr().size()));
                    String answerName_6 = Util.GetAnswerName(q, qItem_6, qItem_6.itemValue, 0, false, false);
                    AnswerMap answerMapItem_6 = new AnswerMap();
                    answerMapItem_6.setAnswerName(answerName_6);
                    answerMapItem_6.setRow(qItem_6.itemValue);
                    answerMapItem_6.setCol(qItem_6_Cal.itemValue);
                    answerMapItem_6.setAnswerValue(String.valueOf(qItem_6_Cal.itemValue));
                    answerMapArr.add(answerMapItem_6);
                    if (qItem_6_Cal.freeInput == 1) {
                        AnswerMap answerMapItem_6_fill = new AnswerMap();
                        answerMapItem_6_fill.setAnswerName(Util.GetAnswerName(q, qItem_6, qItem_6.itemValue, qItem_6_Cal.itemValue, true, false));
                        answerMapItem_6_fill.setRow(qItem_6.itemValue);
                        answerMapItem_6_fill.setCol(qItem_6_Cal.itemValue);
                        answerMapItem_6_fill.setAnswerValue(String.valueOf(qItem_6_Cal.itemValue));
                        answerMapArr.add(answerMapItem_6_fill);
                    }
                }
                break;
            case 7://矩阵多选
                for (int i = 0; i < q.getRowItemArr().size(); i++) {
                    QuestionItem rowItem_check = q.getRowItemArr().get(i);
                    // isChecked starts true, so the first column of every row is always chosen.
                    // After each column a coin flip decides the next one. Example: with 3 columns,
                    // flips true then false choose columns 0 and 1.
                    boolean isChecked = true;
                    for (int j = 0; j < q.getColItemArr().size(); j++) {
                        if (isChecked) {
                            QuestionItem colItem_check = q.getColItemArr().get(j);
                            String answerName_check = Util.GetAnswerName(q, null, i, j, false, false);
                            AnswerMap answerMapItem_check = new AnswerMap();
                            answerMapItem_check.setAnswerName(answerName_check);
                            answerMapItem_check.setRow(rowItem_check.itemValue);
                            answerMapItem_check.setCol(colItem_check.itemValue);
                            // The value numbers cells row by row: with 3 columns, row 1 column 2
                            // gives 3*1+2 = 5. A fill map repeats the same value.
                            int value = q.getColItemArr().size() * i + j;
                            answerMapItem_check.setAnswerValue(String.valueOf(value));
                            if (rowItem_check.isAnOther == 1) {
                                answerMapItem_check.setAnswerForFreeInput(1);
                            }
                            answerMapArr.add(answerMapItem_check);
                            if (colItem_check.freeInput == 1) {
                                String answerName_check_fill = Util.GetAnswerName(q, null, i, j, true, false);
                                AnswerMap answerMapItem_check_fill = new AnswerMap();
                                answerMapItem_check_fill.setAnswerName(answerName_check_fill);
                                answerMapItem_check_fill.setRow(rowItem_check.itemValue);
                                answerMapItem_check_fill.setCol(colItem_check.itemValue);
                                answerMapItem_check_fill.setAnswerValue(String.valueOf(value));
                                answerMapArr.add(answerMapItem_check_fill);
                            }
                        }
                        //随机决定下一列是否选中
                        isChecked = rand.nextBoolean();
                    }
                }
                break;
            case 1:
                // Without sorting, options go through the same hide filtering as single choice
                // (but not setQuestionInclusion). They are then shuffled, so taking the first
                // count items gives a random pick.
                if (1 != q.qSortChecked) {//非排序
                    ArrayList<QuestionItem> questionItems_sort = new ArrayList<>();
                    questionItems_sort.addAll(q.getRowItemArr());
                    for (int i = questionItems_sort.size() - 1; i >= 0; i--) {
                        QuestionItem qItem = questionItems_sort.get(i);
                        if (qItem.hide == 1) {
                            questionItems_sort.remove(i);
                        } else if (qItem.hideType != 0 && !StringUtils.isEmpty(qItem.hideList)) {
                            boolean isExcuted = AccessUtils.checkAnswer(app, qId, feed.getUuid(), qItem.hideList, feed.getParametersStr());
                            if (qItem.hideType == 1 && !isExcuted) {
                                questionItems_sort.remove(i);
                            } else if (qItem.hideType == 2 && isExcuted) {
                                questionItems_sort.remove(i);
                            }
                        }
                    }
                    Collections.shuffle(questionItems_sort);

                    int count;
                    // count is upperBound, or else lowerBound, capped at the number of items. With
                    // neither set it is random from 1 to size, and an empty list then makes
                    // nextInt throw. With a bound set and no items, count is 0 and nothing is
                    // picked.
                    if (q.upperBound > 0) {
                        count = Math.min(q.upperBound, questionItems_sort.size());
                    } else if (q.lowerBound > 0) {
                        count = Math.min(q.lowerBound, questionItems_sort.size());
                    } else {
                        count = rand.nextInt(questionItems_sort.size()) + 1;
                    }
                    BaseLog.i("q.upperBound = " + q.upperBound);
                    BaseLog.i("q.lowerBound = " + q.lowerBound);
                    BaseLog.i("q.count = " + count);
                    for (int i = 0; i < count; i++) {
                        QuestionItem item_sort = questionItems_sort.get(i);
                        // An exclusive item ends the selection: drawn after others it is left
                        // out, drawn first it is the only item picked.
                        if ("true".equals(item_sort.getExclude())) {
                            if (answerMapArr.size() > 0) {
                                break;
                            }
                            count = i + 1;
                        }
                        if (item_sort != null) {
                            AnswerMap answerMapItem_sort = new AnswerMap();
                            answerMapItem_sort.setAnswerName(Util.GetAnswerName(q, item_sort, 0, 0, false, false));
                            answerMapItem_sort.setAnswerValue(String.valueOf(item_sort.itemValue));
                            answerMapItem_sort.setAnswerText(item_sort.itemText);
                            if (item_sort.isAnOther == 1) {
                                answerMapItem_sort.setAnswerForFreeInput(1);
                            }
                            answerMapArr.add(answerMapItem_sort);
                            if (1 == item_sort.isOther || item_sort.freeInput == 1) {
                                AnswerMap freeAnswerMap = new AnswerMap();
                                freeAnswerMap.setAnswerName(Util.GetAnswerName(q, item_sort, 0, 0, true, false));
                                freeAnswerMap.setAnswerValue("自动生成答案");
                                freeAnswerMap.setAnswerText(item_sort.itemText);
                                answerMapArr.add(freeAnswerMap);
                            }
                        }
                    }

                } else {//排序
                    // In the sorting variant, ranks 1..n are shuffled and assigned to the items in
                    // list order. Example: 3 items and shuffle [2,3,1] give item 0 "sort2", item 1
                    // "sort3" and item 2 "sort1", each with its rank as text.
                    ArrayList<Integer> answerIDS = new ArrayList<>();
                    for (int i = 1; i <= q.getRowItemArr().size(); i++) {
                        answerIDS.add(i);
                    }
                    Collections.shuffle(answerIDS);
                    for (int i = 0; i < answerIDS.size(); i++) {
                        QuestionItem item_sort = q.getRowItemArr().get(i);
                        AnswerMap answerMapItem_sort = new AnswerMap();
                        answerMapItem_sort.setAnswerName(Util.GetAnswerName(q, item_sort, 0, 0, false, true));
                        answerMapItem_sort.setAnswerValue("sort" + answerIDS.get(i));
                        answerMapItem_sort.setAnswerText(String.valueOf(answerIDS.get(i)));
                        answerMapArr.add(answerMapItem_sort);
                    }
                }
                break;
            case 2:
                // -1 means no total is set. A non-empty freeSumNumber must parse as an integer or
                // parseInt throws.
                int totalCount = -1;
                if (!StringUtils.isEmpty(q.freeSumNumber)) {
                    totalCount = Integer.parseInt(q.freeSumNumber);

                }

                for (int j = 0; j < q.getColItemArr().size(); j++) {
                    QuestionItem qItem_7 = q.getColItemArr().get(j);
                    // As for qType 3, itemValue is overwritten with the column index and then used
                    // as the row of the answer map.
                    qItem_7.itemValue = j;

                    String answerName_7 = Util.GetAnswerName(q, qItem_7, 0, 0, true, false);
                    AnswerMap answerMapItem_7 = new AnswerMap();
                    answerMapItem_7.setAnswerName(answerName_7);

                    String text = "自动生成答案";
                    // A non-empty word list from leftsideWord takes priority, and the text is one
                    // of its entries chosen at random.
                    ArrayList<String> arrList = Util.obtainList(qItem_7.leftsideWord);
                    if (arrList.size() > 0) {
                        text = arrList.get(rand.nextInt(arrList.size()));
                    } else if (qItem_7.dragChecked && 2 == qItem_7.type) {
                        // Slider items of type 2 draw from [min, max), with defaults 0 and 100,
                        // and the fraction is cut off. Example: min 10, max 20 and nextDouble 0.25
                        // give 12.5, stored as "12".
                        int startNumber = Integer.parseInt(Util.isEmpty(qItem_7.minNumber) ? "0" : qItem_7.minNumber.trim());
                        int endNumber = Integer.parseInt(Util.isEmpty(qItem_7.maxNumber) ? "100" : qItem_7.maxNumber.trim());
                        double x = rand.nextDouble() * (endNumber - startNumber) + startNumber;
                        text = String.valueOf(x).split("\\.")[0];
                    } else {
                        // Type 1 gets the current time, and types 3 and 5 get their own index. Any
                        // other type keeps the placeholder.
                        switch (qItem_7.type) {
                            case 1:
                                text = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
                                break;
                            case 2:
                                // With a total, each field except the last takes
                                // nextInt(remaining), which is always below remaining, so at least
                                // 1 is left for the last field and the values add up to the total.
                                // Example: total 10 over 3 fields, draws 4 and 5, and the last
                                // field gets 1.
                                if (totalCount > 0) {
                                    if (j < q.getColItemArr().size() - 1) {
                                        int current = rand.nextInt(totalCount);
                                        totalCount = totalCount - current;
                                        text = String.valueOf(current);
                                    } else {
                                        text = String.valueOf(totalCount);
                                    }
                                } else {
                                    text = String.valueOf(rand.nextInt(100));
                                }
                                break;
                            case 3:
                            case 5:
                                text = String.valueOf(qItem_7.itemValue);
                                break;
                        }
                    }

                    answerMapItem_7.setRow(qItem_7.itemValue);
                    answerMapItem_7.setAnswerValue(text);
                    // The caption prefix goes only into the text; the value keeps the bare
                    // generated text.
                    if (!Util.isEmpty(qItem_7.caption))
                        text = qItem_7.caption + ":" + text;
                    answerMapItem_7.setAnswerText(text);
                    answerMapArr.add(answerMapItem_7);
                }
                break;
        }
        // qType, qIndex and qOrder are copied from the question onto the answer before
        // dbService.addAnswer stores it.
        answer.setAnswerMapArr(answerMapArr);
        answer.answerType = q.qType;
        answer.qIndex = q.qIndex;
        answer.qOrder = q.qOrder;
        app.dbService.addAnswer(answer);
    }

    /**
     * @param questionItems 模拟数据用的筛选显示
     * @param q             判断单选、复选的筛选显示
     */
    public static void setQuestionInclusion(MyApp app, UploadFeed feed, Question q, ArrayList<QuestionItem> questionItems) {
        //问题集合
        ArrayList<String> qSiteList = new ArrayList<>();
        // qSiteOption2 lists extra source questions separated by commas. A value without a comma
        // is a single source.
        if (!Util.isEmpty(q.qSiteOption2)) {
            if (q.qSiteOption2.indexOf(",") == -1) {
                qSiteList.add(q.qSiteOption2);
            } else {
                for (int i = 0; i < q.qSiteOption2.split(",").length; i++) {
                    qSiteList.add(q.qSiteOption2.split(",")[i]);
                }
            }
        }
        // For qInclusion "1", option numbers are gathered from the source answers, and items whose
        // numbers come back from Util.getSiteOption are removed unless their itemShow is 1. If
        // there is no stored answer for qSiteOption, the list is left as it is.
        if ("1".equals(q.qInclusion)) {//筛选
            Answer answer = app.dbService.getAnswer(feed.getUuid(), q.qSiteOption);
            if (answer != null) {
                ArrayList<Integer> qSiteAnswerList = new ArrayList<>();
                for (AnswerMap am : answer.getAnswerMapArr()) {
                    // A number comes either from the answer value, when isFormat code 9 accepts
                    // it, or from the fourth underscore-separated field of the answer name. For
                    // type-0 answers whose parent value isn't accepted by that check, only names
                    // whose fifth field is "2" contribute.
                    if (answer.answerType == 0 && !Util.isEmpty(am.getParentValue())) {
                        if (Util.isFormat(am.getParentValue(), 9)) {
                            if (Util.isFormat(am.getAnswerValue(), 9)) {
                                qSiteAnswerList.add(Integer.valueOf(am.getAnswerValue()));
                            } else {
                                qSiteAnswerList.add(Integer.parseInt(am.getAnswerName().split("_")[3].trim()));
                            }
                        } else {
                            if ("2".equals(am.getAnswerName().split("_")[4])) {
                                qSiteAnswerList.add(Integer.parseInt(am.getAnswerName().split("_")[3].trim()));
                            }
                        }
                    } else {
                        if (!Util.isEmpty(am.getAnswerValue())) {
                            System.out.println("am.getAnswerValue()):" + am.getAnswerValue());
                            if (Util.isFormat(am.getAnswerValue(), 9)) {
                                // A value accepted by that check is still skipped when the fifth
                                // name field equals 2. That field must parse as an integer.
                                if (Integer.parseInt(am.getAnswerName().split("_")[4].trim()) != 2) {
                                    qSiteAnswerList.add(Integer.valueOf(am.getAnswerValue()));
                                }
                            } else {
                                qSiteAnswerList.add(Integer.parseInt(am.getAnswerName().split("_")[3].trim()));
                            }
                        }
                    }
                }
                // Extra sources add numbers the same way, except that for type-0 answers an
                // accepted parent value is itself added.
                if (!Util.isEmpty(q.qSiteOption2) && qSiteList.size() > 0) {
                    for (int j = 0; j < qSiteList.size(); j++) {
                        Answer answerTemp = app.dbService.getAnswer(feed.getUuid(), qSiteList.get(j));
                        if (answerTemp != null && answerTemp.getAnswerMapArr().size() > 0) {
                            for (AnswerMap am : answerTemp.getAnswerMapArr()) {
                                if (answerTemp.answerType == 0 && !Util.isEmpty(am.getParentValue())) {
                                    if (Util.isFormat(am.getParentValue(), 9)) {
                                        qSiteAnswerList.add(Integer.valueOf(am.getParentValue()));
                                    } else {
                                        qSiteAnswerList.add(Integer.parseInt(am.getAnswerName().split("_")[3].trim()));
                                    }
                                } else {
                                    if (!Util.isEmpty(am.getAnswerValue())) {
                                        if (Util.isFormat(am.getAnswerValue(), 9)) {
                                            qSiteAnswerList.add(Integer.valueOf(am.getAnswerValue()));
                                        } else {
                                            qSiteAnswerList.add(Integer.parseInt(am.getAnswerName().split("_")[3].trim()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                qSiteList.add(0, q.qSiteOption);
                ArrayList<Integer> tempQSiteAnswerList = Util.getSiteOption(
                        feed, q, app, qSiteAnswerList, questionItems, q);
                // Items are removed by object through List.remove(Object), so an item already gone
                // from questionItems is simply ignored.
                for (int i = 0; i < q.getRowItemArr().size(); i++) {
                    QuestionItem rItemI = q.getRowItemArr().get(i);
                    if (tempQSiteAnswerList.contains(rItemI.itemValue) && 1 != rItemI.itemShow) {
                        questionItems.remove(rItemI);
                    }
                }

                tempQSiteAnswerList.clear();
            }
        } else if ("0".equals(q.qInclusion)) {//引用
            // For qInclusion "0", only items whose numbers appear in the source answers stay; the
            // rest are removed unless itemShow is 1. amMap maps a number to the text the cited
            // answer carried.
            Answer answer = app.dbService.getAnswer(feed.getUuid(), q.qSiteOption);
            ArrayList<Integer> qSiteAnswerList = new ArrayList<>();
            Map<Integer, String> amMap = new HashMap<>();
            if (answer != null) {
                for (AnswerMap am : answer.getAnswerMapArr()) {
                    // Util.setInclusionQuestionMap fills both the number list and amMap from the
                    // primary source answer.
                    Util.setInclusionQuestionMap(answer.answerType, am, qSiteAnswerList, amMap);
                }
            }
            if (!Util.isEmpty(q.qSiteOption2) && qSiteList.size() > 0) {
                for (int j = 0; j < qSiteList.size(); j++) {
                    Answer answerTemp = app.dbService.getAnswer(feed.getUuid(), qSiteList.get(j));
                    if (answerTemp != null && answerTemp.getAnswerMapArr().size() > 0) {
                        for (AnswerMap am : answerTemp.getAnswerMapArr()) {
                            if (answerTemp.answerType == 0 && !Util.isEmpty(am.getParentValue())) {
                                if (Util.isFormat(am.getParentValue(), 9)) {
                                    qSiteAnswerList.add(Integer.valueOf(am.getParentValue()));
                                } else {
                                    qSiteAnswerList.add(Integer.parseInt(am.getAnswerName().split("_")[3].trim()));

                                    // Name field "2" stores "text - value" for the number. An
                                    // answer flagged for free input is put later under the same
                                    // key with the text alone, so it overwrites that entry.
                                    if ("2".equals(am.getAnswerName().split("_")[4])) {
                                        //其他选项
                                        amMap.put(Integer.parseInt(am.getAnswerName().split("_")[3].trim()), am.getAnswerText() + " - " + am.getAnswerValue());
                                    }
                                    if (am.getAnswerForFreeInput() == 1) {
                                        amMap.put(Integer.parseInt(am.getAnswerName().split("_")[3].trim()), am.getAnswerText());
                                        BaseLog.e("复选引用 - 设置值", am.getAnswerText());
                                    }
                                }
                            } else {
                                if (!Util.isEmpty(am.getAnswerValue())) {
                                    if (Util.isFormat(am.getAnswerValue(), 9)) {
                                        qSiteAnswerList.add(Integer.valueOf(am.getAnswerValue()));
                                    } else {
                                        qSiteAnswerList.add(Integer.parseInt(am.getAnswerName().split("_")[3].trim()));
                                        if ("2".equals(am.getAnswerName().split("_")[4])) {
                                            amMap.put(Integer.parseInt(am.getAnswerName().split("_")[3].trim()), am.getAnswerText() + " - " + am.getAnswerValue());
                                        }
                                        if (am.getAnswerForFreeInput() == 1) {
                                            amMap.put(Integer.parseInt(am.getAnswerName().split("_")[3].trim()), am.getAnswerText());
                                            BaseLog.e("单选引用 - 设置值", am.getAnswerText());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            qSiteList.add(0, q.qSiteOption);
            for (int i = 0; i < q.getRowItemArr().size(); i++) {
                QuestionItem rItemI = q.getRowItemArr().get(i);
                // A cited item that has an amMap entry becomes an other-style item showing the
                // cited text: isAnOther 1, freeInput 0 and isOther 0. These changes are made on
                // the question's own item objects.
                if (qSiteAnswerList.contains(rItemI.itemValue)) {
                    BaseLog.i("单选引用的题目和答案 -> amMap = ", amMap.toString());
                    if(amMap.get(rItemI.itemValue) != null){
                        rItemI.isAnOther = 1;
                        rItemI.freeInput = 0;
                        rItemI.isOther = 0;
                        rItemI.itemText = amMap.get(rItemI.itemValue);//设置单选其他项名称
                        // An item no longer in questionItems (hidden) stays out. Removing and
                        // re-adding at the same index keeps its position.
                        int position = questionItems.indexOf(rItemI);
                        if (-1 != position) {
                            questionItems.remove(position);
                            questionItems.add(position,rItemI);
                        }
                    }
                } else {
                    // itemShow 1 keeps an uncited item in its place.
                    if (1 == rItemI.itemShow) { //遮蔽

                    } else {
                        questionItems.remove(rItemI);
                    }
                }
            }
            qSiteAnswerList.clear();
            amMap.clear();
        }
    }
}
