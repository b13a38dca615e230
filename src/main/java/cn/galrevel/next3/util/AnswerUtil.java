/*
 * Turns a user's stored answers into the JSON map uploaded for a task. Each answer's AnswerMap
 * entries become small maps whose keys (dataCode, dataRow, answerStr, answerData, dataIndex)
 * depend on the answer type. These are collected under the answer's qIndex. The JSON is saved via
 * updateWebAnster before being returned. With an empty userId nothing is read or saved.
 */
package cn.galrevel.next3.util;

import cn.galrevel.next3.bean.Answer;
import cn.galrevel.next3.bean.AnswerMap;
import cn.galrevel.next3.bean.Question;
import cn.galrevel.next3.global.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: AnswerUtil
 * @Description: 辅助生成用户Json数据
 */
public class AnswerUtil
{

	public static String ansToJson(String taskId, String qid, final MyApp mApp, String userId)
	{
		ArrayList<Question> questionList = null;
		// Used only by type 1 to look up the question's sort flag.
		questionList = mApp.dbService.getQuestionList(qid);
		if (!Util.isEmpty(userId))
		{
			// 处理玩家json
			ArrayList<Answer> Map_Answers = null;
			// All of the user's answers, not filtered by qid.
			Map_Answers = mApp.dbService.getUserAllAnswer(userId);
			HashMap<String, Object> postJsonMap = new HashMap<String, Object>();
			// 排序题所属题目，在各答案之间沿用
			Question qtemp = null;
			
			int mapSize = Map_Answers.size();
			for (int i = 0; i < mapSize; i++)
			{
				// Rebuilt per answer; an answer producing no entries is left out of the JSON.
				ArrayList<Object> ansListTemp = new ArrayList<Object>();

				Answer answerTemp = Map_Answers.get(i);
				BaseLog.e("生成上传数据JSON的Answer", answerTemp.toString());
				int qType = answerTemp.getAnswerType();
				switch (qType)
				{
				case 7:// 复选题
					BaseLog.e("复选题题目答案 = " + answerTemp.toString());

					// 复选题得到行数
					int rows = answerTemp.getAnswerMapArr().get(answerTemp.getAnswerMapArr().size() - 1).getRow() + 1;
					BaseLog.v("复选题总行数"+rows);
					// rows comes from the last entry's row plus one, so entries must be ordered by
					// row and the list must not be empty.
					for (int j = 0; j < rows; j++)
					{
						BaseLog.v("复选题行数"+j);
						
						ArrayList<Object> answerCodeArr = new ArrayList<Object>();//每行答案dataCodelist
						HashMap<String, Object> openResult = new HashMap<String, Object>();//每行所有开放题dataOpen
						HashMap<String, Object> relist = new HashMap<String, Object>();
						BaseLog.v("本题的所有答案" + answerTemp.getAnswerMapStr());//不是List
						
						for (int k = 0; k < answerTemp.getAnswerMapArr().size(); k++)
						{
							AnswerMap by = answerTemp.getAnswerMapArr().get(k);
							BaseLog.e("选项列随机", "answermap = " + by.toString());
							if (by.getRow() == j)
							{
								if (!StringUtils.isEmpty(by.getOpenAnswerValue()))
								{
									openResult.put(by.getRow() + ":" + by.getCol(), by.getOpenAnswerValue());
								}
								else
								{
									answerCodeArr.add(by.getRow() + ":" + by.getCol());
								}
							}
						}
						// A row is emitted only if it has a non-open choice; a row with only open
						// text is dropped. Example: entries (0,1), (0,3 open "x"), (2,0) give
						// {dataRow:0, dataCode:["0:1"], answerData:{"0:3":"x"}} and {dataRow:2,
						// dataCode:["2:0"], answerData:{}}.
						if (answerCodeArr.size() > 0)
						{
							relist.put("dataRow", j);
							relist.put("dataCode", answerCodeArr);
							relist.put("answerData", openResult);
							ansListTemp.add(relist);
						}
					}
					break;

				default:// 其他
					int anslistSize = answerTemp.getAnswerMapArr().size();
					// Shared across this answer's entries: the type-6 row whose open entry was
					// just emitted.
					int doubleFlag = -1;
					for (int i2 = 0; i2 < anslistSize; i2++)
					{
						HashMap<String, Object> relist = new HashMap<String, Object>();
						AnswerMap by = answerTemp.getAnswerMapArr().get(i2);
						String ans = by.getAnswerValue();
						int ans_col = by.getCol();
						int ans_row = by.getRow();
						String answerName = by.getAnswerName();
						String[] split = answerName.split("_");
						// Field 4 of the underscore-separated name is the entry kind ("1", "2",
						// "3"). Names need at least five fields, and type 1 options read up to
						// field 9.
						String ansName_type = split[4];
						switch (qType)
						{
						case 0:
							// With exactly two entries, only kind "2" yields a code and text; the
							// other becomes "UN" and is dropped below.
							if (anslistSize == 2)
							{
								if (ansName_type.equals("2"))
								{
									relist.put("dataCode", split[3]);
									relist.put("answerStr", by.getAnswerValue());
								}
								else
								{
									relist.put("dataCode", "UN");
								}
							}
							else
							{
								relist.put("dataCode", by.getAnswerValue());
							}
							break;
						case 1:
							// 排序题
							for (int i3 = 0; i3 < questionList.size(); i3++)
							{
								// qtemp becomes the last matching question. If none matches, it
								// keeps the value from an earlier answer.
								if (answerTemp.qIndex == questionList.get(i3).qIndex)
								{
									qtemp = questionList.get(i3);
								}
							}
							// The sorted variant emits only kind "3" entries; others leave relist
							// empty and are skipped.
							if (qtemp.qSortChecked == 1)// 排序题
							{
								BaseLog.v("复选排序：" + by.toString());

								if (ansName_type.equals("3"))
								{
									relist.put("dataCode", split[3]);// a、b、c
									relist.put("dataIndex", by.getAnswerText());
								}
							}
							else if (ansName_type.equals("1"))// 选项
							{
								// Names the companion open-text entry: the same fields with the
								// option value in slot 3 and kind "2".
								String qcode = "VIS_" + split[1] + "_" + split[2] + "_" + ans + "_2_" + split[5] + "_"
										+ split[6] + "_" + split[7] + "_" + split[8] + "_" + split[9];
								int size_val = answerTemp.getAnswerMapArr().size();

								for (int i4 = 0; i4 < size_val; i4++)
								{
									AnswerMap ap = answerTemp.getAnswerMapArr().get(i4);
									if (ap.getAnswerName().equals(qcode))
									{
										relist.put("dataCode", by.getAnswerValue());
										relist.put("answerStr", ap.getAnswerValue());
										break;
									}
								}
								// The code is always set, but answerStr only when the companion
								// entry was found.
								relist.put("dataCode", by.getAnswerValue());
							}
							else
							// 为展示项
							{
								relist.put("dataCode", "UN");
							}
							break;
						case 2:
						case 3:
							relist.put("dataCode", "" + by.getRow());
							relist.put("answerStr", by.getAnswerValue());
							break;
						case 5:
							relist.put("dataCode", by.getAnswerValue());// 不进行判断了
							break;
						case 6:// 矩阵题做简单唯一性判断
							BaseLog.e("dataRow = " + by.getRow());
							BaseLog.e("answerData = " + by.getOpenAnswerValue());

							// 简单判断，啊啊啊
							// 第二行在前，赋值-1，下次遇到行不同取消
							if (doubleFlag == by.getRow())
							{
								// An entry on the same row right after an open entry is skipped
								// and the flag cleared. Thus row 1 open followed by row 1 choice
								// yields one entry.
								doubleFlag = -1;
								break;
							}

							relist.put("dataRow", "" + by.getRow());
							relist.put("dataCode", by.getRow() + ":" + by.getCol());
							if (ansName_type.equals("2"))
							{
								Map<String, String> opmap = new HashMap<String, String>();
								opmap.put(by.getRow() + ":" + by.getCol(), by.getOpenAnswerValue());
								relist.put("answerData", opmap);
								doubleFlag = by.getRow();
							}
							break;
						default:
							break;
						}

						// Entries without a code or marked "UN" never reach the output.
						if (relist.get("dataCode") == null || relist.get("dataCode").equals("UN"))
						{
							continue;
						}
						else
						{
							ansListTemp.add(relist);
						}
					}
					break;
				}
				if (!Util.isEmpty(ansListTemp))
				{
					// Keyed by qIndex, so a later answer with the same qIndex replaces an earlier
					// one.
					postJsonMap.put(answerTemp.getqIndex().toString(), ansListTemp);
				}
			}
			String ansJson = GsonUtil.BeanToJson(postJsonMap);
			// 答案进行本地化存储
			mApp.dbService.updateWebAnster(taskId, userId, qid, ansJson);
			BaseLog.e("json = " + ansJson);
			return ansJson;
		}
		else
		{
			// Nothing is stored in this case.
			return "{}";
		}
	}

}
