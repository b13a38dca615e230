/*
 * Evaluates an item's calculation formula against stored answers and returns the result as text,
 * either clamped to the item's minimum or maximum or rounded HALF_UP to its decimal places. Brace
 * references such as {4_value} are resolved through geianswer, which reads app.dbService, and
 * getCalculateAns, which takes an answer entry's text, stored value or score. Type "0" formulas go
 * to the stack-based Calculator, which uses BigDecimal and normal precedence. Type "3" formulas
 * are split into operands and reduced with doubles, products before sums, by helpers that consume
 * the shared static symbolist. The six-argument getResult sets static fields so that references to
 * one key use an answer supplied by the caller; because all this state is static, getSymboAll must
 * fill symbolist before the type "3" helpers run.
 */
package cn.galrevel.next3.util;

import android.content.Context;
import android.text.TextUtils;

import cn.galrevel.next3.bean.Answer;
import cn.galrevel.next3.bean.AnswerMap;
import cn.galrevel.next3.bean.Question;
import cn.galrevel.next3.bean.QuestionItem;
import cn.galrevel.next3.global.MyApp;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalculateUtil {
	private static final String TAG = CalculateUtil.class.getSimpleName();
	/**
	 * Values of item.getMeasureType() that choose the branch in getResult; any other non-empty
	 * type leaves the value at 0 before clamping.
	 */
	public static final String MeasureTypeNum = "0";// 数值运算
	public static final String MeasureTypeDate = "3";// 日期运算
	/**
	 * Attribute names written after "_" in a brace reference and matched by getCalculateAns, e.g.
	 * {4_value} reads the typed text of the first entry of the answer stored under key 4.
	 */
	public static final String CALCULATE_CODE = "code";// 调用答案ID
	public static final String CALCULATE_VALUE = "value";// 调用答案输入值
	public static final String CALCULATE_SCORE = "score";// 所获得的分数
	/**
	 * Operators of the current type "3" formula in left-to-right order. getResult fills it through
	 * getSymboAll, and getcalculationResult and getCalculationResultSum remove each operator as
	 * they apply it, so entry i joins operands i and i+1.
	 */
	private static List<String> symbolist = new ArrayList<String>();
	/**
	 * Selectors for SplitSymbo, matching its switch cases 1 to 4 for +, -, * and /.
	 */
	static int sum = 1;
	static int sub = 2;
	static int pro = 3;
	static int div = 4;

	/**
	 * While isLocation is true, a numeric-formula reference whose key equals qIndex uses tempAns
	 * instead of a database lookup.
	 */
	public static boolean isLocation = false;
	public static int qIndex = 0;
	public static Answer tempAns = null;

	/**
	 * Runs getResult with references to key i resolved to ans_temp. The override reaches only
	 * numeric formulas, since the type "3" branch always calls geianswer. isLocation and qIndex
	 * are reset afterwards; tempAns keeps its value.
	 */
	public static String getResult(Context context, QuestionItem item,
			MyApp app, String SurveyId, int i, Answer ans_temp) {
		isLocation = true;
		qIndex = i;
		tempAns = ans_temp;
		String s = getResult(context, item, app, SurveyId);
		qIndex = 0;
		isLocation = false;
		return s;
	}

	/**
	 * 计算结果
	 * 
	 * @param context
	 * @param item
	 * @param app
	 * @param SurveyId
	 *            问卷ID
	 * @return 数值运算、日期运算结果
	 */
	public static String getResult(Context context, QuestionItem item,
			MyApp app, String SurveyId) {
		BaseLog.w(TAG + "：：getResult");
		BaseLog.w(TAG + " max = " + item.getMeasureMaxNum());
		BaseLog.w(TAG + " min = " + item.getMeasureMinNum());
		BaseLog.i(TAG, "item.getFloatNum() = " + item.getScoreValue());
		// FloatNum gives the places for the final HALF_UP rounding; empty or "0" keeps 0 places,
		// and a non-numeric value makes parseInt throw.
		int maxDecimalPlace = 0;// 默认保留几位小数点
		if (!TextUtils.isEmpty(item.getFloatNum())
				&& !TextUtils.equals(item.getFloatNum(), "0")) {
			maxDecimalPlace = Integer.parseInt(item.getFloatNum());
		}
		double resdouble = 0;
		BaseLog.w(TAG + "：：item.getMeasureType() = " + item.getMeasureType());
		if (!Util.isEmpty(item.getMeasureType())) {
			if (MeasureTypeNum.equals(item.getMeasureType())) {// 数值运算
				if (!Util.isEmpty(item.getMeasureIndexList())) {// 有计算公式
					String Measure = item.getMeasureIndexList();

					BaseLog.w(TAG + "：：Measure = " + Measure);
					// 匹配题标答案，并进行计算
					// 获取{}圈里的内容，圈里含有答案ID,圈里是什么，就获取其中题目的相对应的内容。
					Pattern p = Pattern.compile("(\\{(.*?)\\})");
					Matcher m = p.matcher(Measure);
					while (m.find()) {
						String group = m.group();
						System.out.println("(group)222 = " + group);
						// getInBraceStr turns "{5_value}" into [5, value, null] and "{5:2_score}"
						// into [5, 2, score]: the key, then either the attribute or an entry index
						// followed by the attribute.
						String[] s1 = getInBraceStr(group);
						double m1 = 0;
						if (s1.length == 1) {
							m1 = Double.parseDouble(s1[0]);
						} else {
							if (!Util.isEmpty(s1[1])) {

								Answer ans = null;
								BaseLog.i("isLocation = " + isLocation
										+ ",s1[0] = " + s1[0] + ",qIndex = "
										+ qIndex + ",tempAns = " + tempAns);
								// The key is compared as text, so "05" does not match a qIndex of
								// 5.
								if (isLocation && s1[0].equals(qIndex + "")
										&& tempAns != null) {
									BaseLog.i("isLocation 222= ");
									ans = tempAns;
								} else {
									ans = geianswer(app, s1[0], SurveyId);// 获取答案
								}

								// A missing answer leaves m1 at 0, so the formula still evaluates
								// with 0 in place of the reference.
								if (ans != null) {
									BaseLog.w("计算获取答案：ans = " + ans.toString());
									// 计算获取答案ID值,答案ID根据题状态来获取其中的值。
									if (Util.isEmpty(s1[2])) {
										m1 = getCalculateAns(s1[1], ans,
												context, 0, item);
									} else {
										m1 = getCalculateAns(s1[2], ans,
												context, Integer
														.parseInt(s1[1]), item);
									}
								}
							}
						}
						// String.replace swaps every copy of the group, so a repeated reference is
						// resolved once. m1 + "" writes values such as "3.0" or "-2.5", and
						// Calculator reads a '-' after an operator as a sign.
						System.out.println("取出的值 = " + m1);
						// 替换匹配字符串
						Measure = Measure.replace(group, m1 + "");
					}
					BaseLog.w(TAG + "Measure 22 = " + Measure);
					// A brace still present after substitution, such as an unclosed "{", returns
					// "0" without evaluating.
					if (Measure.contains("{")) {
						return "0";
					}

					// With substituted values 3.0 and 4.0, "3.0+4.0*2" comes back as "11.0".
					String eval = Calculator.jisuan(Measure);

					BaseLog.w(TAG + " 计算结果 = " + eval);

					// The evaluator's error text ("null" for a division by zero, "Bracket
					// mismatch") leaves the result at 0, as an empty one does.
					if (!StringUtils.isEmpty(eval) && !"null".equals(eval) && !"Bracket mismatch".equals(eval)) {
						// Rounds to two places before the final rounding, e.g. 1.23456 becomes
						// 1.23, so a FloatNum above 2 cannot show more than two places.
						DecimalFormat df = new DecimalFormat("#0.00");
						resdouble = Double.parseDouble(df.format(Double.parseDouble(eval + "")));
					}

				} else {
					BaseLog.i("有计算类型,但是没有计算公式！");
				}
			} else if (MeasureTypeDate.equals(item.getMeasureType())) {// 日期运算
				// 替换日期公式的圈里面自定义的答案ID。
				BaseLog.i("日期计算");

				if (!Util.isEmpty(item.getMeasureIndexList())) {// 有计算公式
					String Measure = item.getMeasureIndexList();
					List<String> a = new ArrayList<String>();
					// Must run before the split, while the formula still has its operators, so
					// that symbol i pairs with operands i and i+1 afterwards.
					symbolist = getSymboAll(Measure);// 在计算之前保存日期公式的所有运算符号。

					// Splitting by +, -, * and then / flattens the formula into its operands in
					// order: "{1_value}+{2_value}*2" becomes [{1_value}, {2_value}, 2] beside
					// symbols [+, *].
					a.add(Measure);
					a = SplitSymbo(a, sum);
					a = SplitSymbo(a, sub);
					a = SplitSymbo(a, pro);
					a = SplitSymbo(a, div);

					// 将题目的天数显示具体的天数
					for (int j = 0; j < a.size(); j++) {
						String s = a.get(j);

						// 将所选答案的数字转为double值，并将下标转为对应的文件内容。
						if (s.contains("{")) {
							// 将答案ID内的内容转为数组进行判断
							String[] sd = getInBraceStr(s);
							double m1 = 0;
							if (sd.length == 1) {
								m1 = Double.parseDouble(sd[0]);
							} else {
								if (!Util.isEmpty(sd[1])) {

									Answer ans = null;
									// The location override is not consulted here, and a missing
									// answer makes the whole result an empty string rather than 0.
									ans = geianswer(app, sd[0], SurveyId);// 获取答案

									if (ans != null) {
										BaseLog.w("计算获取答案：ans = " + ans.toString());
										// 计算获取答案ID值,答案ID根据题状态来获取其中的值。
										if (Util.isEmpty(sd[2])) {
											m1 = getCalculateAns(sd[1],
													ans, context, 0, item);
										} else {
											m1 = getCalculateAns(sd[2],
													ans, context, Integer
															.parseInt(sd[1]),
													item);
										}
									} else {
										return "";
									}
								}
							}
							// The operand is rewritten even when sd[1] is empty; m1 then stays 0
							// and the operand becomes "0.00".
							DecimalFormat decimalFormat = new DecimalFormat(
									"#0.00");
							a.set(j, decimalFormat.format(m1));
						}
						System.out.println("结果*****2=" + s);
					}

					for (int j = 0; j < a.size(); j++) {
						String s = a.get(j);
						System.out.println("结果^^^^^=" + s);
					}

					// 将日期的值进行相除，相乘

					List<String> b = getcalculationResult(a);
					for (String string : b) {
						System.out.println("计算乘除的结果是：" + string);
					}
					// 将日期的值进行相加、相减
					final List<String> c = getCalculationResultSum(b);
					for (String string : c) {
						System.out.println("计算加减的结果是：" + string);
					}
					// The first entry holds the reduced value; with no operators it is the single
					// operand, such as "12.50".
					resdouble = Double.parseDouble(c.get(0));

				} else {
					BaseLog.i("有计算类型,但是没有计算公式！");
				}
			}
		} else {
			BaseLog.i("没有计算日期类型！");
		}
		BaseLog.w(TAG + "："+"：resdouble = " + resdouble);
		// The clamp compares the unrounded value, not double1, and returns the bound string as
		// stored, unrounded. HALF_UP applies only inside the range, to the value as written: 2.25
		// and 1.15 with one decimal place give 2.3 and 1.2.
		BigDecimal decimal = BigDecimal.valueOf(resdouble);
		double double1 = decimal.setScale(maxDecimalPlace, BigDecimal.ROUND_HALF_UP).doubleValue();
		if (!StringUtils.isEmpty(item.getMeasureMinNum())
				&& (decimal.compareTo(new BigDecimal(item.getMeasureMinNum())) < 0)) {// 如果小于最小值
			return item.getMeasureMinNum();// 返回最小值
		} else if (!StringUtils.isEmpty(item.getMeasureMaxNum())
				&& (decimal.compareTo(new BigDecimal(item.getMeasureMaxNum())) > 0)) {// 如果大于最大值
			return item.getMeasureMaxNum();//返回最大值
		} else {
			return convertDoubleToString(double1);
		}
		
	}
	
    /**
     * 将double转换为String类型
     *
     * @param r
     * @return
     */
    public static String convertDoubleToString(double r) {
        // String.valueOf can give scientific notation such as "1.0E10", which toPlainString writes
        // as "10000000000", while stripTrailingZeros turns 3.0 into "3" and 2.50 into "2.5".
        BigDecimal bd = new BigDecimal(String.valueOf(r));
        bd = bd.stripTrailingZeros();
        return bd.toPlainString();
    }

	/**
	 * 计算算法
	 */
	static class Calculator {
		/**
		 * Keeps operand and operator stacks and applies each pending operator whose precedence is
		 * at least that of the incoming one, so 2+3*4 gives 14 and 2*3+4 gives 10. A character
		 * other than a bracket or an operator, such as a space, becomes part of an operand, and
		 * the BigDecimal constructor then throws.
		 */
		static String jisuan(String Calulate) { // Calulate是公式字符串
			Stack<BigDecimal> stack = new Stack<BigDecimal>(); // 存放操作数 栈
			Stack<Character> calculatesymbols = new Stack<Character>(); // 操作符 栈
			char currentCalculateSymbol;
			// 上一个字符的优先级，用于判断'-'是否为负号
			int preCalculateSymbol;
			preCalculateSymbol = 0;
			String nums = Calulate;
			for (int i = 0; i < nums.length(); i++) {
				char c = nums.charAt(i);
				// Applies operators back to the nearest '('. A ')' does not update
				// preCalculateSymbol, so in "(1)-2" the '-' follows the number 1 and subtracts.
				if (c == ')') { // ')'结束循环
					char top = '\0';
					while (!calculatesymbols.empty()) {
						top = calculatesymbols.pop().toString().charAt(0);
						if (top == '(')
							break;
						BigDecimal operatenumber2 = stack.pop(); // 第一个操作数
						BigDecimal operatenumber1 = stack.pop(); // 第二个
						BigDecimal result = add(operatenumber1, operatenumber2,
								top);
						if (result == null)
							return "null";
						stack.push(result);
					}
					if (top != '(')
						return "Bracket mismatch";
				} else {
					int nowPriority = getPrecedence(c);
					// A '-' starts a number unless it follows a number: "2*-3" parses -3 and gives
					// -6, while "5-3" subtracts.
					if (nowPriority == -1
							|| (preCalculateSymbol != -1 && c == '-'))
					// 为数字
					{
						// Scans to the next operator or bracket; i is left on the operand's last
						// character so the loop increment lands on that operator.
						int j = i + 1;
						while (j < nums.length()
								&& getPrecedence(nums.charAt(j)) < 0) // 不为操作符
							j++;
						BigDecimal operatenumber = new BigDecimal(nums
								.substring(i, j));
						stack.push(operatenumber);
						i = j - 1;
						nowPriority = -1; // a signed number is a number too
					} else if (nowPriority == 0) // '('
					{
						calculatesymbols.push(c);
					} else if (nowPriority >= 1) // 为操作符
					{
						if (calculatesymbols.empty()) // 只有有优先级高的才算,部意味着入栈
							calculatesymbols.push(c);
						else {
							currentCalculateSymbol = calculatesymbols.peek()
									.toString().charAt(0);
							// '(' has precedence 0 and the '0' sentinel has -1, so popping stops
							// at an open bracket or an empty stack.
							while (getPrecedence(currentCalculateSymbol) >= nowPriority) {
								// The later operand is popped first, so 8-2 computes 8 minus 2.
								BigDecimal operatenumber2 = stack.pop();
								BigDecimal operatenumber1 = stack.pop();
								calculatesymbols.pop();
								BigDecimal result = add(operatenumber1,
										operatenumber2, currentCalculateSymbol);
								if (result == null)
									return "null";
								stack.push(result);
								if (!calculatesymbols.empty())
									currentCalculateSymbol = calculatesymbols
											.peek().toString().charAt(0);
								else
									currentCalculateSymbol = '0';
								continue;
							}
							calculatesymbols.push(c);
						}
					}
					preCalculateSymbol = nowPriority;
				}
			}
			// Applies what remains, latest operator first; leftover '(' entries are skipped, so
			// "(2+3" still gives 5.
			while (!calculatesymbols.empty()) {
				currentCalculateSymbol = calculatesymbols.pop().toString()
						.charAt(0);
				if (currentCalculateSymbol == '(')
					continue;
				BigDecimal operatenumber2 = stack.pop();
				BigDecimal operatenumber1 = stack.pop();
				BigDecimal result = add(operatenumber1, operatenumber2,
						currentCalculateSymbol);
				if (result == null)
					return "null";
				stack.push(result);
			}
			// An empty formula, or a trailing operator as in "3+", leaves too few operands and a
			// pop throws.
			String reStr = (stack.pop()).toString();

			// 去除结果小数点后多余的0
			int dotIndex = reStr.indexOf(".");
			if (dotIndex != -1) {
				int last = reStr.length() - 1;
				while (last > dotIndex + 1 && reStr.charAt(last) == '0')
					last--;
				reStr = reStr.substring(0, last + 1);
			}
			return reStr;
		}

		/**
		 * 根据符号返回优先级别
		 */
		static int getPrecedence(char c) {
			switch (c) {
			case '(':
			case ')':
				return 0;
			case '+':
			case '-':
				return 1;
			case '*':
			case '/':
				return 2;
			default:
				return -1;
			}
		}

		/**
		 * 精确计算
		 */
		static BigDecimal add(BigDecimal num1, BigDecimal num2,
				char calculatesymbol) {
			try {
				if (calculatesymbol == '+')
					return num1.add(num2);
				else if (calculatesymbol == '-')
					return num1.subtract(num2);
				else if (calculatesymbol == '*')
					return num1.multiply(num2);
				else if (calculatesymbol == '/')
					return (num1.divide(num2, 10, BigDecimal.ROUND_CEILING));
			} catch (Exception e) {
				return null;
			}
			return null;
		}

	}

	/**
	 * 返回日期的运算符号
	 * 
	 * @param s
	 * @return
	 */
	private static List<String> getSymboAll(String s) {
		// Collects each +, -, * and / in order, including a '-' used as a sign:
		// "{1_value}-{2_value}*3" gives [-, *].
		Pattern pattern2 = Pattern.compile("[\\+\\-\\*\\/]");

		Matcher matcher2 = pattern2.matcher(s);
		List<String> list = new ArrayList<String>();
		while (matcher2.find()) {
			String group = matcher2.group();
			list.add(group);
		}
		return list;
	}

	/**
	 * 根据符号进行划分
	 * 
	 * @param s
	 *            保存日期的运算数的集合
	 * @param sym
	 *            要进行计算运算符号1、2、3、4分别是+-*\
	 * @return
	 */
	private static List<String> SplitSymbo(List<String> s, int sym) {
		List<String> sumList = new ArrayList<String>();

		for (int i = 0; i < s.size(); i++) {
			String string = s.get(i);
			List<String> getpercentage = new ArrayList<String>();
			switch (sym) {
			case 1:
				getpercentage = getSplitSum(string);
				break;
			case 2:
				getpercentage = getSplitSub(string);
				break;
			case 3:
				getpercentage = getSplitProduct(string);
				break;
			case 4:
				getpercentage = getSplitDivide(string);
				break;
			default:
				sumList = s;
				break;
			}
			if (getpercentage.size() == 1) {
				sumList.add(getpercentage.get(0));
			} else {
				for (int j = 0, size = getpercentage.size(); j < size; j++) {
					String string2 = getpercentage.get(j);
					sumList.add(string2);
				}
			}
		}

		return sumList;
	}

	/**
	 * 根据+号把集合分割插入到集合中
	 * 
	 * @param s
	 * @return
	 */
	private static List<String> getSplitSum(String s) {
		// String.split takes a regex, so '+' is escaped. A leading operator gives an empty first
		// piece and trailing empty pieces are dropped: "+5" gives ["", "5"], and "5+" gives ["5"].
		List<String> splist = new ArrayList<String>();

		if (s.contains("+")) {
			String[] Content = s.split("\\+");
			for (int i = 0; i < Content.length; i++) {
				splist.add(Content[i]);
			}
		} else {
			splist.add(s);
		}

		return splist;
	}

	/**
	 * 根据-号把集合分割插入到集合中
	 * 
	 * @param s
	 * @return
	 */
	private static List<String> getSplitSub(String s) {
		// A leading sign, as in "-3", gives ["", "3"]; getCalculationResultSum reads the empty
		// piece as 0, so the formula still comes to -3.
		List<String> splist = new ArrayList<String>();

		if (s.contains("-")) {
			String[] Content = s.split("\\-");
			for (int i = 0; i < Content.length; i++) {
				splist.add(Content[i]);
			}
		} else {
			splist.add(s);
		}

		return splist;
	}

	/**
	 * 根据*号把集合分割插入到集合中
	 * 
	 * @param s
	 * @return
	 */
	private static List<String> getSplitProduct(String s) {
		// An empty piece produced here later counts as 1 in getcalculationResult.
		List<String> splist = new ArrayList<String>();

		if (s.contains("*")) {
			String[] Content = s.split("\\*");
			for (int i = 0; i < Content.length; i++) {
				splist.add(Content[i]);
			}
		} else {
			splist.add(s);
		}

		return splist;
	}

	/**
	 * 根据/号把集合分割插入到集合中
	 * 
	 * @param s
	 * @return
	 */
	private static List<String> getSplitDivide(String s) {
		// This split runs last, after which each entry is one operand.
		List<String> splist = new ArrayList<String>();

		if (s.contains("/")) {
			String[] Content = s.split("\\/");
			for (int i = 0; i < Content.length; i++) {
				splist.add(Content[i]);
			}
		} else {
			splist.add(s);
		}

		return splist;
	}

	/**
	 * 计算日期的乘除
	 * 
	 * @param list
	 *            保存待计算的数组
	 * @return 返回计算后的结果
	 */
	private static List<String> getcalculationResult(List<String> list) {
		// Finds the leftmost * or / in symbolist, replaces operands i and i+1 with their result,
		// removes the operator and recurses until no * or / is left; the list is changed in place
		// and returned, and empty operands count as 1.
		double mInt1 = 1;
		double mInt2 = 1;
		double s = 0;
		for (int i = 0; i < list.size(); i++) {
			String string = list.get(i);
			BaseLog.i("getcalculationResult parameterList = " + string);
		}
		for (int i = 0; i < symbolist.size(); i++) {
			BaseLog.i(TAG, "symbolist = " + symbolist + ",position = " + i);
		}
		if (symbolist.contains("*") || symbolist.contains("/")) {// 判断集合中有没有符号运算符号

			for (int i = 0; i < symbolist.size(); i++) {
				if ("*".equals(symbolist.get(i))) {// 判断集合中的运算符号
					if (!TextUtils.isEmpty(list.get(i))) {
						mInt1 = Double.parseDouble(list.get(i));// 将获取集合中的运算数转为double型
					}
					if (!TextUtils.isEmpty(list.get(i + 1))) {
						mInt2 = Double.parseDouble(list.get(i + 1));// 将获取集合中的运算数转为double型
					}
					BaseLog.d("mInt1 = " + mInt1);
					BaseLog.d("mInt2 = " + mInt2);
					double dInt1 = mInt1;
					double dInt2 = mInt2;
					// A zero factor gives 0, the same value the product would give.
					if (dInt1 == 0 || dInt2 == 0) {
						s = 0;
						// add(i) shifts the two operands to i+1 and i+2; removing i+2 before i+1
						// keeps both indexes valid, so [3.00, 4.00, 2] with '*' at 1 becomes
						// [3.00, 8.0].
						list.add(i, s + "");// 将运算后的结果保存在集合中
						symbolist.remove(i);// 删除已计算的运算符号
						list.remove(i + 2);// 删除计算后的运算数
						list.remove(i + 1);// 删除计算后的运算数
						// The first recursive call reduces the rest of the list; the second then
						// finds no * or / and returns the list unchanged.
						List<String> parameterList2 = getcalculationResult(list);// 循环计算
						getcalculationResult(parameterList2);// 循环计算
						return list;
					}
					s = dInt1 * dInt2;
					list.add(i, s + "");// 将运算后的结果保存在集合中
					symbolist.remove(i);// 删除已计算的运算符号
					list.remove(i + 2);// 删除计算后的运算数
					list.remove(i + 1);// 删除计算后的运算数
					List<String> parameterList2 = getcalculationResult(list);// 循环计算
					getcalculationResult(parameterList2);// 循环计算
					return list;
				} else if ("/".equals(symbolist.get(i))) {// 判断集合中的运算符号
					if (!TextUtils.isEmpty(list.get(i))) {
						mInt1 = Double.parseDouble(list.get(i));// 将获取集合中的运算数转为double型
					}
					if (!TextUtils.isEmpty(list.get(i + 1))) {
						mInt2 = Double.parseDouble(list.get(i + 1));// 将获取集合中的运算数转为double型
					}
					double dInt1 = mInt1;
					double dInt2 = mInt2;

					// A zero on either side returns the dividend: 6/0 gives 6 and 0/4 gives 0.
					if (dInt1 == 0 || dInt2 == 0) {
						s = mInt1;
						list.add(i, s + "");// 将运算后的结果保存在集合中
						symbolist.remove(i);// 删除已计算的运算符号
						list.remove(i + 2);// 删除计算后的运算数
						list.remove(i + 1);// 删除计算后的运算数
						List<String> parameterList3 = getcalculationResult(list);
						getcalculationResult(parameterList3);// 循环计算
						return list;
					}
					s = (dInt1 / dInt2);
					list.add(i, s + "");// 将运算后的结果保存在集合中
					symbolist.remove(i);// 删除已计算的运算符号
					list.remove(i + 2);// 删除计算后的运算数
					list.remove(i + 1);// 删除计算后的运算数
					List<String> parameterList2 = getcalculationResult(list);
					getcalculationResult(parameterList2);// 循环计算
					return list;
				}
			}
		}
		return list;
	}

	/**
	 * 计算日期的加减
	 * 
	 * @param list
	 *            保存待计算的数组
	 * @return 返回计算后的结果
	 */
	private static List<String> getCalculationResultSum(List<String> list) {
		// Same reduction for + and -, run after getcalculationResult so products are already
		// folded in; empty operands count as 0.
		double mInt1 = 0;
		double mInt2 = 0;
		double s = 0;
		for (int i = 0; i < list.size(); i++) {
			String string = list.get(i);
			BaseLog.i("parameterList = " + string);
		}
		for (int i = 0; i < symbolist.size(); i++) {
			BaseLog.i(TAG, "symbolist = " + symbolist + ",position = " + i);
		}
		if (symbolist.contains("+") || symbolist.contains("-")) {// 判断集合中有没有符号运算符号
			// Stops at the first + or - and recurses, so operators apply left to right: 10-4+1
			// gives 6, then 7.
			for (int i = 0, size = symbolist.size(); i < size; i++) {
				if ("+".equals(symbolist.get(i))) {// 判断集合中的运算符号
					if (!TextUtils.isEmpty(list.get(i))) {
						mInt1 = Double.parseDouble(list.get(i));// 将获取集合中的运算数转为double型
					}
					if (!TextUtils.isEmpty(list.get(i + 1))) {
						mInt2 = Double.parseDouble(list.get(i + 1));// 将获取集合中的运算数转为double型
					}
					s = mInt1 + mInt2;
					BaseLog.i(TAG, "mInt1 = " + mInt1 + ",mInt2 = " + mInt2
							+ ",s = " + s);
					list.add(i, s + "");// 将运算后的结果保存在集合中
					symbolist.remove(i);// 删除已计算的运算符号
					list.remove(i + 2);// 删除计算后的运算数
					list.remove(i + 1);// 删除计算后的运算数
					List<String> getCalculationResultSum = getCalculationResultSum(list);// 循环计算
					getCalculationResultSum(getCalculationResultSum);// 循环计算
					return list;
				}
				else if ("-".equals(symbolist.get(i))) {// 判断集合中的运算符号
					if (!TextUtils.isEmpty(list.get(i))) {
						mInt1 = Double.parseDouble(list.get(i));// 将获取集合中的运算数转为double型
					}
					if (!TextUtils.isEmpty(list.get(i + 1))) {
						mInt2 = Double.parseDouble(list.get(i + 1));// 将获取集合中的运算数转为double型
					}
					s = mInt1 - mInt2;
					list.add(i, s + "");// 将运算后的结果保存在集合中
					symbolist.remove(i);// 删除已计算的运算符号
					list.remove(i + 2);// 删除计算后的运算数
					list.remove(i + 1);// 删除计算后的运算数
					List<String> getCalculationResultSum = getCalculationResultSum(list);
					getCalculationResultSum(getCalculationResultSum);// 循环计算
					return list;
				}
			}
		}
		return list;
	}

	/**
	 * 获取{}圈里的字符串并转为数组，例如{1_value},{1_code}等
	 * 
	 * @param str
	 * @return
	 */
	private static String[] getInBraceStr(String str) {
		// Keeps the text between the first { and the first }, splits it at "_" and, when the part
		// before "_" holds a ':', splits that part into key and entry index. A string without "_"
		// comes back whole as the only element, braces included.
		String[] s2 = new String[3];
		if (str.contains("{") && str.contains("}") && str.contains("_")) {
			str = str.substring(str.indexOf("{") + 1, str.indexOf("}"));
			String[] temp = str.split("_");
			if (temp[0].contains(":")) {
				String[] indexParts = temp[0].split(":");
				for (int i = 0; i < indexParts.length; i++) {
					s2[i] = indexParts[i];
				}
				s2[2] = temp[1];
			} else {
				for (int i = 0; i < temp.length; i++) {
					s2[i] = temp[i];
				}
			}
			return s2;
		} else {
			return new String[] { str };
		}
	}

	/**
	 * Looks up the stored answer by survey id and key and returns null both when none exists and
	 * when it has no entries.
	 */
	public static Answer geianswer(MyApp app, String qorderStr, String SurveyId) {
		// 获取问卷的答案
		Answer ans = app.dbService.getAnswer(SurveyId, qorderStr);
		if (ans == null
				|| ans.getAnswerMapArr() == null
				|| ans.getAnswerMapArr().size() <= 0) {
			return null;
		}
		return ans;
	}

	/**
	 * 计算获取答案ID值,答案ID根据题状态来获取其中的值。
	 * 
	 * @param str
	 *            获取值的属性,{_value}{_code}{_score}
	 * @param ans
	 *            答案ID
	 * @param context
	 * @param itemvalue
	 *            获取值的下标,{值下标_属性}
	 * @param item
	 * @return
	 */
	private static double getCalculateAns(String str, Answer ans,
			Context context, int itemvalue, QuestionItem item) {
		double value = 0;
		if (CALCULATE_VALUE.equals(str)) {// 获取答案的输入值
			BaseLog.w("计算获取答案：VALUE = "+ans.getAnswerMapArr().get(itemvalue).getAnswerText());
			// 答案的输入值
			if (!Util.isEmpty(ans.getAnswerMapArr().get(itemvalue)
					.getAnswerText())) {
				value = Double.parseDouble(ans.getAnswerMapArr()
						.get(itemvalue).getAnswerText());
			}
			BaseLog.w("计算获取答案：VALUE = " + value);
		} else if (CALCULATE_CODE.equals(str)) {// 获取答案ID
			if (!Util.isEmpty(ans.getAnswerMapArr().get(itemvalue)
					.getAnswerValue())) {
				value = Double.parseDouble(ans.getAnswerMapArr()
						.get(itemvalue).getAnswerValue()) + 1;
			}
			BaseLog.w("计算获取答案：CODE = " + value);
		} else if (CALCULATE_SCORE.equals(str)) {// 如果有积分的话，获取所选记分
			BaseLog.w("获取积分：item = " + item.toString());
			value = getscorevalue(MyApp.instance(), ans, itemvalue);
			BaseLog.w("SCORE = " + getscorevalue(MyApp.instance(), ans, itemvalue));
		}
		return value;

	}

	/**
	 * 根据所选答案得到分数
	 * 
	 * @param app
	 * @param ans
	 *            答案ID
	 * @param itemvalue
	 *            答案的值
	 * @return
	 */
	private static double getscorevalue(MyApp app, Answer ans, int itemvalue) {
		// Loads the question for the answer's survey id and order and picks an item's score by
		// question type; without a match the result stays 0.
		BaseLog.i(TAG, "itemvalue = " + itemvalue);
		double scorevalue = 0;
		ArrayList<AnswerMap> answerMapArr = ans.getAnswerMapArr();
		Question q = app.dbService.getscorevalue(ans.getSurveyId(), ans.getqOrder()
				+ "");
		BaseLog.w("getscorevalue start !!!  ans.getqOrder() ="
				+ ans.getqOrder());
		BaseLog.w("getscorevalue start !!!  q.qType =" + q.qType);
		// Type 1 uses itemvalue as an answer value, not an index: if any entry holds it, the row
		// item with that item value supplies the score, the last such item winning.
		if (q.qType == 1) {// 单选
			boolean get = false;
			for (int j = 0; j < answerMapArr.size(); j++) {
				if (answerMapArr.get(j).getAnswerValue().equals(itemvalue + "")) {// 根据所选答案获取题ID
					get = true;
				}
			}
			if (get) {
				for (int j = 0; j < q.getRowItemArr().size(); j++) {
					QuestionItem questionItem = q.getRowItemArr().get(j);
					if (questionItem.getItemValue() == itemvalue) {// 如果题目ID相等则取出所对应的分数
						scorevalue = questionItem.getScoreValue();
						BaseLog.i(TAG,"questionItem.getScoreValue() = " + questionItem.getScoreValue());
					}
				}
			}
		} else if (q.qType == 6) {// 单选矩阵
			BaseLog.w("getscorevalue start !!! ");
			for (int i = 0; i < answerMapArr.size(); i++) {
				BaseLog.i(TAG, "answerMapArr.get(" + i
						+ ").getAnswerValue() = "
						+ answerMapArr.get(i).getAnswerValue());
			}
			for (int i = 0; i < q.getColItemArr().size(); i++) {
				BaseLog.i(TAG, "q.getColItemArr(" + i + ") = "
						+ q.getColItemArr().get(i));
			}
			// Type 6 reads the entry at index itemvalue; a value at or above the column count is
			// divided by it with integer division, so 7 with 3 columns gives 2. The first column
			// item with that value supplies the score, but only if some entry holds that value.
			int value = 0;
			if ((Integer.parseInt(answerMapArr.get(itemvalue).getAnswerValue()) >= q
					.getColItemArr().size())) {// 根据所选答案根据下标对答案值处理
				value = Integer
						.parseInt(answerMapArr.get(itemvalue).getAnswerValue())
						/ q.getColItemArr().size();
			} else {
				value = Integer.parseInt(answerMapArr.get(itemvalue)
						.getAnswerValue());
			}
			BaseLog.w("getscorevalue value  = " + value);

			boolean get = false;
			for (int j = 0; j < answerMapArr.size(); j++) {
				String answerValue = answerMapArr.get(j).getAnswerValue();
				BaseLog.i(TAG, "get(" + j + ").getAnswerValue() = "
						+ answerValue);
				if (answerValue.equals(value + "")) {// 根据所选答案获取题ID
					get = true;
					break;
				}
			}
			if (get) {
				for (int i = 0; i < q.getColItemArr().size(); i++) {
					QuestionItem questionItem = q.getColItemArr().get(i);
					if (questionItem.getItemValue() == value) {
						scorevalue = questionItem.getScoreValue();
						break;
					}
				}
			}
		}
		else {// 其他类型的题目直接选择相匹配的答案ID根据所选答案的下标选择
			BaseLog.w("qType = other -itemvalue =" + itemvalue);
			BaseLog.w("qType = other -getAnswerValue ="
					+ Integer
							.parseInt(answerMapArr.get(itemvalue)
									.getAnswerValue()));
			BaseLog.w("qType = other -getRowItemStr ="
					+ q.getRowItemStr());
			BaseLog.w("qType = other -getColItemArr ="
					+ q.getColItemArr());

			// Other types read the entry at index itemvalue and take the score of the row item
			// whose item value matches it, the last match winning.
			if (ans != null) {
				for (int j = 0; j < q.getRowItemArr().size(); j++) {
					QuestionItem questionItem = q.getRowItemArr().get(j);
					if (questionItem.getItemValue() == Integer
							.parseInt(answerMapArr.get(itemvalue)
									.getAnswerValue())) {
						scorevalue = questionItem.getScoreValue();
					}
				}
			}
		}
		BaseLog.w("所选记分 = "+ scorevalue);
		return scorevalue;
	}
}
