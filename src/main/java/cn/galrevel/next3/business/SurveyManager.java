/*
 * Walks every stored survey and resets the download mark of any whose package XML file is gone, so
 * the survey counts as not downloaded again.
 */
package cn.galrevel.next3.business;

import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.util.Util;

import java.io.File;

/**
 * Keeps the surveys in the database in step with the packages on the phone.
 */
public class SurveyManager {

	/**
	 * Each survey marked downloaded whose package XML is gone from the phone is marked for
	 * download again (isDowned 0).
	 */
	public static void scanLocalSurveys(MyApp app) {
		for (Survey s : app.dbService.getAllSurvey()) {
			if (1 == s.isDowned && !new File(Util.getSurveyXML(app, s.surveyId)).isFile()) {
				s.isDowned = 0;
				// A null userIdList makes updateSurvey keep the stored list, so only the download
				// state changes.
				s.userIdList = null;
				// Passing 0 also clears isUpdate. With isDowned now 0, updateSurvey rewrites
				// generatedTime with the value just read, which leaves it unchanged.
				app.dbService.updateSurvey(s, 0);
			}
		}
	}
}
