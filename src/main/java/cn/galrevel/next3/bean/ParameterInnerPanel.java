/*
 * Keeps a JSON string and its Parameter list in step through GsonUtil, and each setter rebuilds
 * the other side only for non-empty input.
 */
package cn.galrevel.next3.bean;

import cn.galrevel.next3.util.GsonUtil;
import cn.galrevel.next3.util.Util;

import java.util.ArrayList;

public class ParameterInnerPanel extends IBean {
    private static final long serialVersionUID = -6314448967697205513L;

    private String parametersStr;
    private ArrayList<Parameter> Parameters = new ArrayList<>();

    public String getParametersStr() {
        return parametersStr;
    }

    public void setParametersStr(String parametersStr) {
        this.parametersStr = parametersStr;
        if (!Util.isEmpty(parametersStr)) {
            // An empty string leaves the old list in place; otherwise the list is cleared so that
            // parsed entries replace the old ones instead of appending to them.
            Parameters.clear();
            ArrayList<Parameter> paras = GsonUtil.JsonToList(parametersStr, Parameter.class);
            if (!Util.isEmpty(paras)) {
                Parameters.addAll(paras);
            }
        }
    }

    public ArrayList<Parameter> getParameters() {
        return Parameters;
    }

    public void setParameters(ArrayList<Parameter> parameters) {
        // The list is stored by reference; when Util.isEmpty reports it empty, parametersStr keeps
        // its old text.
        Parameters = parameters;
        if (!Util.isEmpty(parameters)) {
            parametersStr = GsonUtil.BeanToJson(parameters);
        }
    }
}
