/*
 * Builds the expression picker tree, describes and displays expressions, saves custom scripts and
 * runs expressions. The picker holds preset variables, preset functions and stored custom script
 * functions. Preset entries come from the ExpressManagerHandler bean, fetched from the Spring
 * context on each call; custom functions come from JsScriptDao and CommonDao, scoped by a business
 * code. To run an expression, preTreatSystemScript or preTreatCustomScript first rewrites its
 * "$...$" placeholders into JavaScript, then ScriptExecutor receives the script and the name of
 * the variable holding the result. Custom scripts are preprocessed when saved, and later inlining,
 * calls and display read the stored parsed script and function signature.
 */
package com.fenbenix.components.expression.service.impl;

import com.fenbenix.commons.dao.CommonDao;
import com.fenbenix.commons.util.PropertyGetter;
import com.fenbenix.commons.util.SpringUtils;
import com.fenbenix.components.expression.dao.JsScriptDao;
import com.fenbenix.components.expression.entity.JsScript;
import com.fenbenix.components.expression.entity.impl.JsScriptBean;
import com.fenbenix.components.expression.enums.ExpressAppType;
import com.fenbenix.components.expression.enums.ExpressDefType;
import com.fenbenix.components.expression.model.ExpressReturnValue;
import com.fenbenix.components.expression.model.ExpressTreeNode;
import com.fenbenix.components.expression.model.ExpressViewModel;
import com.fenbenix.components.expression.resource.ExpressFunctionResource;
import com.fenbenix.components.expression.resource.ExpressVariableResource;
import com.fenbenix.components.expression.script.ScriptExecutor;
import com.fenbenix.components.expression.service.ExpressService;
import com.fenbenix.components.expression.utils.ExpressExecuteException;
import com.fenbenix.components.expression.utils.ExpressManagerHandler;
import com.fenbenix.components.expression.utils.ExpressUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.mozilla.javascript.NativeJavaObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 表达式服务层实现类
 *
 */
@Service
public class ExpressServiceImpl implements ExpressService {

    /**
     * Logs the errors of failed test runs and the debug traces of executeExpress(String, Map).
     */
    private Logger logger = LoggerFactory.getLogger(ExpressServiceImpl.class);

    /**
     * Loads custom scripts by primary key in getExprFuncShowView and inserts or updates them
     * through merge in saveJsScript.
     */
    @Resource
    private CommonDao commonDao;

    /**
     * Queries custom scripts by business code, name and application type.
     */
    @Resource
    private JsScriptDao jsScriptDao;

    /**
     * Read once, when the class loads, from the "application.code" property. Every custom-function
     * lookup whose caller supplies no business code uses this value: inlining, named calls, the
     * listing and the parameter mapping.
     */
    private static final String BUSINESS_CODE = PropertyGetter
            .getString("application.code");

    // ------------------------------------------业务方调用SDK接口的实现--------------------------------------

    /**
     * 根据传入的businessCode、expressAppType，查询出表达式自定义函数列表
     *
     * @param businessCode
     * @param exprAppType
     * @return
     */
    @Override
    public List<JsScript> findCustFuncsByAppType(String businessCode, String exprAppType) {
        // Pure delegation: the tree builder passes the caller's businessCode through, while
        // getExprListByAppType passes BUSINESS_CODE.
        return jsScriptDao.findListByCodeAndAppType(businessCode, exprAppType);
    }

    /**
     * 根据传入的
     * 表达式字典根节点(可选)、表达式自定义函数、区分页面(选择器还是自定义)返回ExpressTreeNode数据组成的表达式树
     *
     * @param businessCode 应用标识
     * @param expressType  扩展字典根节点
     * @param exprAppType  区分页面
     * @return
     */
    @Override
    public List<ExpressTreeNode> bulidExpressTree(String businessCode,
                                                  String expressType, String exprAppType) {
        // The returned list always holds exactly one element, the root; the groups hang beneath it
        // as children rather than as list entries.
        List<ExpressTreeNode> treeNodes = new ArrayList<ExpressTreeNode>();
        // 1.初始化根节点
        ExpressTreeNode rootNode = new ExpressTreeNode();
        rootNode.setName("自定义表达式");
        rootNode.setOpen(true);
        treeNodes.add(rootNode);

        // A blank expressType selects all three groups and a matching value selects only its
        // group. For example, "SYSTEM_FUNCTION" yields a root whose only child is "预置函数", and any
        // other non-blank value yields a root with no children.
        if (StringUtils.isBlank(expressType)
                || "SYSTEM_VARIABLE".equals(expressType)) { // 预置变量为空或等于系统变量
            // 2 初始化表达式-预置变量根节点
            ExpressTreeNode varNode = new ExpressTreeNode();
            varNode.setName("预置变量");
            varNode.setOpen(true);
            rootNode.addChild(varNode);
            // 查询所有的预置变量,并写入树节点
            List<ExpressTreeNode> varChildNodes = getExpressNodes(businessCode,
                    "SYSTEM_VARIABLE", exprAppType);
            // The group node is attached to the root before it is filled, so a group with no
            // entries still appears as an empty open node.
            if (!varChildNodes.isEmpty()) {
                for (ExpressTreeNode node : varChildNodes) {
                    varNode.addChild(node);
                }
            }
        }
        if (StringUtils.isBlank(expressType)
                || "SYSTEM_FUNCTION".equals(expressType)) { // 预置函数为空或等于预置函数
            // 3 初始化表达式-预置函数根节点
            ExpressTreeNode sysFuncNode = new ExpressTreeNode();
            sysFuncNode.setName("预置函数");
            sysFuncNode.setOpen(true);
            rootNode.addChild(sysFuncNode);
            // 查询所有的预置函数,并写入树节点
            List<ExpressTreeNode> sysFuncChildNodes = getExpressNodes(
                    businessCode, "SYSTEM_FUNCTION", exprAppType);
            if (!sysFuncChildNodes.isEmpty()) {
                for (ExpressTreeNode node : sysFuncChildNodes) {
                    sysFuncNode.addChild(node);
                }
            }
        }
        if (StringUtils.isBlank(expressType)
                || "CUSTOM_FUNCTION".equals(expressType)) { // 自定义函数为空或等于自定义函数
            // 4 初始化表达式-自定义函数根节点
            ExpressTreeNode cusFuncNode = new ExpressTreeNode();
            cusFuncNode.setName("自定义函数");
            cusFuncNode.setOpen(true);
            rootNode.addChild(cusFuncNode);
            // 查询所有的自定义函数,并写入树节点
            List<ExpressTreeNode> cusFuncChildNodes = getExpressNodes(
                    businessCode, "CUSTOM_FUNCTION", exprAppType);
            if (!cusFuncChildNodes.isEmpty()) {
                for (ExpressTreeNode node : cusFuncChildNodes) {
                    cusFuncNode.addChild(node);
                }
            }
        }
        return treeNodes;
    }

    /**
     * 根据传入的应用标识、函数类型、区分页面查询预置变量、预置函数、自定义函数
     *
     * @param businessCode 应用标识
     * @param exprDefType  函数类型
     * @param exprAppType  区分页面
     * @return
     */
    private List<ExpressTreeNode> getExpressNodes(String businessCode,
                                                  String exprDefType, String exprAppType) {
        // The branch depends on exprDefType alone, and every value other than the two system types
        // falls into the custom-function query.
        List<ExpressTreeNode> nodes = new ArrayList<ExpressTreeNode>();
        if ("SYSTEM_VARIABLE".equals(exprDefType)) {
            List<ExpressVariableResource> instances = getSysVarsByExprAppType(exprAppType);

            // Application-type filtering happens in getSysVarsByExprAppType; here entries with a
            // blank name are also dropped, so the tree never shows an unnamed preset leaf.
            if (!instances.isEmpty()) {
                for (ExpressVariableResource o : instances) {
                    if (StringUtils.isNotBlank(o.getName())) {
                        nodes.add(setVarNodeValue(o));
                    }
                }
            }
        } else if ("SYSTEM_FUNCTION".equals(exprDefType)) {
            List<ExpressFunctionResource> instances = getSysFuncsByExprAppType(exprAppType);
            if (!instances.isEmpty()) {
                for (ExpressFunctionResource o : instances) {
                    if (StringUtils.isNotBlank(o.getName())) {
                        nodes.add(setSysFuncNodeValue(o));
                    }
                }
            }
        } else {
            // Unlike preset entries, custom scripts are not filtered for blank names. Their node
            // carries the script id, which is what getExprFuncShowView expects as nameOrId for
            // CUSTOM_FUNCTION.
            List<JsScript> jsFuncs = findCustFuncsByAppType(businessCode,
                    exprAppType);
            if (!jsFuncs.isEmpty()) {
                ExpressTreeNode node = null;
                for (JsScript o : jsFuncs) {
                    node = new ExpressTreeNode();
                    node.setName(o.getName());
                    node.setId(o.getId());
                    node.setType(ExpressDefType.CUSTOM_FUNCTION.toString());
                    nodes.add(node);
                }
            }
        }
        return nodes;
    }

    /**
     * 预置函数写入zTree表达式树节点
     *
     * @param clazz
     * @return
     */
    private ExpressTreeNode setSysFuncNodeValue(ExpressFunctionResource clazz) {
        // Preset function nodes carry only a name and a type, no id; getExprFuncShowView resolves
        // them by name through the handler's function map.
        ExpressTreeNode node = new ExpressTreeNode();
        node.setName(clazz.getName());
        node.setType(ExpressDefType.SYSTEM_FUNCTION.toString());
        return node;
    }

    /**
     * 预置变量写入zTree表达式树节点
     *
     * @param clazz
     * @return
     */
    private ExpressTreeNode setVarNodeValue(ExpressVariableResource clazz) {
        // Same shape as setSysFuncNodeValue but typed SYSTEM_VARIABLE; variables are resolved by
        // name through the handler's variable map.
        ExpressTreeNode node = new ExpressTreeNode();
        node.setName(clazz.getName());
        node.setType(ExpressDefType.SYSTEM_VARIABLE.toString());
        return node;
    }

    /**
     * @param nameOrId    自定义表达式脚本ID或预置变量、预置函数名称
     * @param exprDefType 表达式类型
     * @param exprAppType 应用类型
     * @return 以：$预置函数.函数名(参数) $的格式返回函数显示内容
     */
    @Override
    public String getExprFuncShowView(String nameOrId, String exprDefType,
                                      String exprAppType) {
        // Stays empty for any other type, preset variables included, and when the name or id
        // resolves to nothing.
        String showView = "";
        ExpressManagerHandler handler = (ExpressManagerHandler) SpringUtils
                .getBean("expressManagerHandler");
        // Preset functions are resolved by name. For a function "sum" whose
        // ExpressUtils.getParaNamesStr gives "a,b", the result is "$预置函数.sum$(a,b)".
        if ("SYSTEM_FUNCTION".equals(exprDefType)) {
            ExpressFunctionResource object = handler
                    .getFuncInstanceMap().get(nameOrId);
            if (object != null) {
                showView = new StringBuilder().append("$预置函数.")
                        .append(nameOrId).append("$")
                        .append("(")
                        .append(ExpressUtils.getParaNamesStr(object))
                        .append(")").toString();
            }
        } else if ("CUSTOM_FUNCTION".equals(exprDefType)) {
            // Custom functions are resolved by primary key, so nameOrId here is the script id
            // carried in the tree node, not the display name.
            JsScript jsScript = commonDao
                    .findById(JsScriptBean.class, nameOrId);

            if (jsScript != null) {
                String funcName = jsScript.getFuncName();
                // The argument part is copied from the stored signature starting at its "(". For
                // example, funcName "calc(a,b)" with name "Calc" gives "$自定义函数.Calc$(a,b)".
                String showName = "$自定义函数."
                        + jsScript.getName() + "$";
                // 1.funcName为空时是早期业务脚本,不展示函数参数.
                showView = StringUtils.isNotBlank(funcName) ? showName
                        + funcName.substring(funcName.indexOf("(")) : showName;
            }
        }
        return showView;
    }

    /**
     * 保存表达式自定义函数
     *
     * @param jsScript
     */
    @Override
    public void saveJsScript(JsScript jsScript) {
        // 1.如果用户是直接输入脚本进行保存，则对该脚本进行预先处理，并缓存入库;
        if (StringUtils.isNotBlank(jsScript.getScript())) {
            // Placeholders are expanded with no application type and no result marker, so a
            // referenced custom function that has a signature is appended after this script's text
            // instead of being prepended. getFunctionName then reads the signature, arguments
            // included, from the parsed text.
            String parsedScript = preTreatCustomScript(jsScript.getScript(),
                    null, false);
            // Later inlining, named calls and display read parsedScript and funcName, so both must
            // be recomputed whenever the script changes. When the script is blank, both keep
            // whatever values the object already carries.
            jsScript.setParsedScript(parsedScript);
            jsScript.setFuncName(ExpressUtils.getFunctionName(parsedScript,
                    true));
        }
        // The merge runs whether or not the script was reprocessed.
        commonDao.merge(jsScript);
    }

    /**
     * 点击脚本测试，进行脚本测试
     *
     * @param expression        表达式对象，会根据不同的逻辑进行脚本的重新生成；
     * @param testParaString    测试时自定义函数参数输入值
     * @param selIdsParaString: 测试时业务选择器函数参数输入值
     * @return
     */
    @Override
    public ExpressReturnValue executeExpress(String expression,
                                             String testParaString, String selIdsParaString) {
        // Every outcome, failures included, is reported through this model's pass flag and message
        // rather than thrown.
        ExpressReturnValue retObj = new ExpressReturnValue(); // 创建传递给页面的参数模型
        try {
            Object retValue = null;
            // The branches are tested in order. Any occurrence of "function" wins, even if the
            // text also contains "自定义函数."; next come custom-expression references, and everything
            // else is run as a system expression.
            if (expression.indexOf("function") != -1) { // 1.测试自定义函数
                String jsScript = preTreatCustomScript(expression, null, false);
                // Two forms of the name are needed: the one without arguments to invoke the
                // function, the one with arguments for display.
                String jsFuncName = ExpressUtils.getFunctionName(jsScript, false);
                retObj.setJsFuncName(ExpressUtils.getFunctionName(jsScript, true));
                if (StringUtils.isBlank(testParaString)) { // 用户手工输入的参数为空时，取脚本中写入的初始参数
                    String jsFuncNameHasArgs = ExpressUtils.getFunctionName(jsScript, true);
                    // For a script declaring calc(a,b), the default becomes "a&b": the declared
                    // parameter names in the same "&"-separated form as a user-entered parameter
                    // string.
                    testParaString = jsFuncNameHasArgs.substring(jsFuncNameHasArgs.indexOf("(") + 1,
                            jsFuncNameHasArgs.indexOf(")")).replace(",", "&");
                }
                List<Object> paras = ExpressUtils.getParaList(testParaString,
                        selIdsParaString); // 得到JS函数脚本参数
                // The list is copied into an array because executeJsFunction takes the arguments
                // as Object[].
                Object[] para = new Object[paras.size()];
                for (int i = 0, len = paras.size(); i < len; i++) {
                    para[i] = paras.get(i);
                }
                retValue = ScriptExecutor.executeJsFunction(jsScript,
                        jsFuncName, para);
            } else if (expression.indexOf("自定义函数.") != -1) { // 2.测试自定义表达式
                // With the marker, each inlined custom call is rewritten to assign to result,
                // which is why the value is read back through the "result" variable.
                String jsScript = preTreatCustomScript(expression, null, true);
                // 通过自定义脚本的最后返回值的序号得到属性的值
                Map<String, Object> paraMap = ExpressUtils.getParaMap(
                        testParaString, selIdsParaString);
                retValue = ScriptExecutor.execute(jsScript,
                        "result", paraMap);
            } else { // 3.测试系统表达式
                Map<String, Object> paraMap = ExpressUtils.getParaMap(
                        testParaString, selIdsParaString);
                // The system preprocessor also returns the name of the variable holding the value,
                // since preset variables are bound to generated names rather than to result.
                String[] scriptAndRetName = preTreatSystemScript(expression);
                retValue = ScriptExecutor.execute(scriptAndRetName[0],
                        scriptAndRetName[1], paraMap);
            }

            retObj.setPass(true);
            // A Java object returned by the script engine is unwrapped and turned into its string
            // form. Any other non-null value is passed as is, and null becomes the literal "空".
            if (retValue instanceof NativeJavaObject) {
                retObj.setRetVal(((NativeJavaObject) retValue).unwrap()
                        .toString());
            } else {
                retObj.setRetVal(retValue != null ? retValue : "空");
            }
        } catch (ExpressExecuteException ex) {
            if (logger.isErrorEnabled()) {
                logger.error("expression = " + expression, ex);
            }
            retObj.setPass(false);
            retObj.setErrMsg(ex.getMessage());
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("expression = " + expression, e);
            }
            retObj.setPass(false);
            retObj.setErrMsg(e.getMessage());
        }
        return retObj;
    }

    /**
     * 预置表达式中处理
     *
     * @param expression 表达式
     * @return 系统预置表达式值及获取表达式时的返回属性名称
     */
    private String[] preTreatSystemScript(String expression) {
        // Stays "result" when the expression has no "$" placeholders; the text is then returned
        // unchanged and executed as plain script.
        String lastReturnName = "result";
        if (expression.indexOf("$") != -1) {
            List<String> items = ExpressUtils.getExpressItem(expression);
            ExpressManagerHandler handler = (ExpressManagerHandler) SpringUtils
                    .getBean("expressManagerHandler");
            // Counts only registered variables, so each substitution gets a distinct name within
            // one expression. For example, two variables yield ret_result_0 and ret_result_1, and
            // lastReturnName ends as ret_result_1.
            int i = 0;
            for (String item : items) { // 1.替换系统变量、逻辑判断前将系统变量处理为可执行的脚本;
                if (item.contains("预置变量.")) {
                    String varName = item.substring("预置变量."
                            .length());
                    if (handler.getVarInstanceMap().get(varName) != null) {
                        //预置变量没有参数，所以返回的箭头变量就用固定值即可；
                        String retName = "ret_result_" + i++;//生成唯一变量名称
                        lastReturnName = retName;
                        try {
                            // Each variable's script is prepended, so a later variable's script
                            // sits before an earlier one's. Every occurrence of the placeholder is
                            // then replaced by the generated name.
                            expression = ExpressUtils
                                    .getVarScriptExpr(
                                            handler
                                                    .getVarInstanceMap().get(
                                                            varName), retName)
                                    + expression;
                            //使用变量名称替换变量关键字;
                            expression = expression.replace("$" + item
                                    + "$", retName);
                        } catch (SecurityException e) {
                            // On a reflection failure the error is logged and the placeholder is
                            // left in the text.
                            logger.error(
                                    "obtain the parsed content of preset variable error...:{}"
                                            + e.getMessage());
                        } catch (NoSuchMethodException e) {
                            logger.error(
                                    "obtain the parsed content of preset variabel error...:{}"
                                            + e.getMessage());
                        }
                    }
                }
            }
            // Functions are handled in a second pass, after every variable has been replaced; each
            // item also goes through preTreatSelParas before its function check.
            for (String item : items) {
                expression = ExpressUtils.preTreatSelParas(item, expression);
                // 2.系统函数替换并处理
                if (item.contains("预置函数.")) {
                    String funcName = item.substring("预置函数."
                            .length());
                    if (handler.getFuncInstanceMap().get(funcName) != null) {
                        try {
                            expression = expression.replace("$"
                                            + item + "$",
                                    ExpressUtils
                                            .getSysFuncScriptWithNoArgs(handler
                                                    .getFuncInstanceMap().get(
                                                            funcName)));
                            // Once any preset function is substituted, the value is read from
                            // result again, overriding a generated variable name from the first
                            // pass.
                            lastReturnName = "result";
                        } catch (SecurityException e) {
                            logger.error(
                                    "obtain the parsed content of preset funciton error...:{}"
                                            + e.getMessage());
                        } catch (NoSuchMethodException e) {
                            logger.error(
                                    "obtain the parsed content of preset funciton error...:{}"
                                            + e.getMessage());
                        }
                    }
                }
            }
        }
        return new String[]{expression, lastReturnName};
    }

    /**
     * 自定义表达式中处理：
     *
     * @param expression    表达式
     * @param exprAppType   表达式应用的实现类
     * @param withRetMarker 是否增加返回值的标记行.
     * @return
     */
    private String preTreatCustomScript(String expression, String exprAppType, boolean withRetMarker) {
        // As in the system case, text without "$" is returned unchanged.
        if (expression.indexOf("$") != -1) {
            List<String> items = ExpressUtils.getExpressItem(expression);
            ExpressManagerHandler handler = (ExpressManagerHandler) SpringUtils.getBean("expressManagerHandler");
            // For each item, the kinds are handled in this order: custom-function inlining,
            // variable replacement, selector-parameter handling, then function replacement.
            for (String item : items) { // 1.替换自定义表达式时，将自定义表达式子脚本内联到外层脚本中，用于执行;
                String retExpression = "";
                if (item.contains("自定义函数.")) {
                    String cusFuncName = item.substring("自定义函数.".length());
                    // The lookup uses BUSINESS_CODE and the given exprAppType. If no script is
                    // found, or it has no parsed text, the placeholder is left unchanged.
                    JsScript jsScript = findCustFuncByNameAndAppType(BUSINESS_CODE, cusFuncName, exprAppType);
                    if (jsScript != null && StringUtils.isNotBlank(jsScript.getParsedScript())) {
                        retExpression = jsScript.getParsedScript();
                        if (withRetMarker && StringUtils.isNotBlank(jsScript.getFuncName())) {
                            // The call name is the stored signature up to its "(". For example,
                            // funcName "calc(a,b)" and the expression "$自定义函数.Calc$(1,2)" become
                            // "<parsed script>;var result=calc(1,2)".
                            String jsFuncNameNoArgument = jsScript.getFuncName().substring(0, jsScript.getFuncName().indexOf("("));
                            String retValStr = "var result=" + jsFuncNameNoArgument;
                            expression = retExpression + ";" + expression.replace("$" + item + "$", retValStr);
                        } else if (StringUtils.isNotBlank(jsScript.getFuncName())) { // 不加标记时被引用的函数接在脚本之后，脚本自身的函数仍在最前
                            // Without the marker the call stays in place and the referenced
                            // definition is appended after a ";".
                            expression = expression.replace("$" + item + "$", jsScript.getFuncName().substring(0, jsScript.getFuncName().indexOf("("))) + ";" + retExpression;
                        } else { // 早期业务脚本没有函数名，其值在变量result中
                            // With the marker the placeholder becomes "var result=result", so the
                            // executor's later read of result still finds the value; without it
                            // the bare name result is substituted.
                            expression = retExpression + ";" + expression.replace("$" + item + "$", withRetMarker ? "var result=result" : "result");
                        }
                    }
                }
                // 2.替换自定义表达式时将预置变量和预置函数处理为可执行的脚本
                //(1)替换预置变量;
                if (item.contains("预置变量.")) {
                    // Variables are replaced inline by their script expression, with no
                    // return-variable name, unlike the system path, which binds each one to a
                    // ret_result_N name.
                    String varName = item.substring("预置变量.".length());
                    if (handler.getVarInstanceMap().get(varName) != null) {
                        try {
                            String scriptExpr = ExpressUtils.getVarScriptExpr(handler.getVarInstanceMap().get(varName), null);
                            expression = expression.replace("$" + item + "$", scriptExpr);
                        } catch (SecurityException e) {
                            logger.error("obtain the parsed content of preset variable error...:{}" + e.getMessage());
                        } catch (NoSuchMethodException e) {
                            logger.error("obtain the parsed content of preset variable error...:{}" + e.getMessage());
                        }
                    }
                }
                //(2)替换预置函数
                expression = ExpressUtils.preTreatSelParas(item, expression);
                if (item.contains("预置函数.")) {
                    String funcName = item
                            .substring("预置函数.".length());
                    if (handler.getFuncInstanceMap().get(funcName) != null) {
                        try {
                            // Functions are expanded inline with their full script expression from
                            // getFuncScriptExpr, not the no-argument form used for system
                            // expressions.
                            String scriptExpr = ExpressUtils
                                    .getFuncScriptExpr(
                                            handler
                                                    .getFuncInstanceMap().get(
                                                            funcName), null);
                            expression = expression.replace(
                                    "$" + item
                                            + "$", scriptExpr);
                        } catch (SecurityException e) {
                            logger.error(
                                    "obtain the parsed content of preset funciton error...:{}"
                                            + e.getMessage());
                        } catch (NoSuchMethodException e) {
                            logger.error(
                                    "obtain the parsed content of preset funciton error...:{}"
                                            + e.getMessage());
                        }
                    }
                }
            }
        }
        return expression;
    }

    /**
     * 根据传入的表达式名称，返回对应的系统内置(预置函数/预置变量)的表达式的展示信息：展示名称、展示类型等
     */
    @Override
    public ExpressViewModel getSysExprDescription(String exprName,
                                                  String exprDefType, String exprAppType) {
        // exprName is set in every case, so an unknown name or type returns a model carrying only
        // that name.
        ExpressViewModel view = new ExpressViewModel();
        ExpressManagerHandler handler = (ExpressManagerHandler) SpringUtils
                .getBean("expressManagerHandler");
        if ("SYSTEM_VARIABLE".equals(exprDefType)) {
            ExpressVariableResource object = handler
                    .getVarInstanceMap().get(exprName);
            if (object != null) {
                view.setExprAppType(object.getExprAppType().toString());
                view.setDescription((StringUtils.isNotBlank(object
                        .getDescription()) ? object.getDescription() : ""));
            }
        } else if ("SYSTEM_FUNCTION".equals(exprDefType)) {
            ExpressFunctionResource object = handler
                    .getFuncInstanceMap().get(exprName);
            if (object != null) {
                view.setExprAppType(object.getExprAppType().toString());
                view.setDescription((StringUtils.isNotBlank(object
                        .getDescription()) ? object.getDescription() : ""));
                // Only preset functions get a parameter string, the toString of their
                // parameter-name collection.
                view.setParamStr(object.getParamNames().toString());
            }
        }
        view.setExprName(exprName);
        return view;
    }

    /**
     * 根据expressName，调用相对应的预置变量、预置函数或自定义函数；
     *
     * @param expressName         表达式名称
     * @param businessParaString： 业务选择器函数的入参
     * @param selectorParaString： 定选择器函数的在入参中的序号
     * @return 返回表达式的结果
     */
    @Override
    public Object callExpressByNameAndParas(String expressName, String businessParaString,
                                            String selectorParaString) throws NoSuchMethodException, SecurityException, ExpressExecuteException {
        // Stays null when the named variable, function or script is not registered, so null can
        // mean either "not found" or a null result.
        Object retValue = null;
        ExpressManagerHandler handler = (ExpressManagerHandler) SpringUtils
                .getBean("expressManagerHandler");
        // Names are dispatched on their prefix, and the text after the prefix's length is taken as
        // the key, so the name is expected to start with the prefix. Any name with neither preset
        // prefix is treated as a custom function.
        if (expressName.contains("预置变量.")) {
            String varName = expressName.substring("预置变量."
                    .length());
            ExpressVariableResource varObject = handler
                    .getVarInstanceMap().get(varName);
            if (varObject != null) {
                // Variables run without caller parameters; the generated script assigns to result,
                // which is then read back.
                retValue = ScriptExecutor.execute(
                        ExpressUtils.getVarScriptExpr(varObject,
                                "result"),
                        "result");
            }
        } else if (expressName.contains("预置函数.")) {
            String funcName = expressName.substring("预置函数."
                    .length());
            ExpressFunctionResource funcObject = handler
                    .getFuncInstanceMap().get(funcName);
            if (funcObject != null) {
                // Only preset functions and custom functions receive the two parameter strings.
                Map<String, Object> paraMap = ExpressUtils.getParaMap(
                        businessParaString, selectorParaString);
                retValue = ScriptExecutor.execute(
                        ExpressUtils.getFuncScriptExpr(funcObject,
                                "result"),
                        "result", paraMap);
            }
        } else {
            String cusFuncName = expressName.substring("自定义函数."
                    .length());
            // The lookup uses BUSINESS_CODE with no application type.
            JsScript jsScript = findCustFuncByNameAndAppType(BUSINESS_CODE, cusFuncName, null);
            if (jsScript != null
                    && StringUtils.isNotBlank(jsScript.getParsedScript())) {
                String jsFuncName = ExpressUtils.getFunctionName(
                        jsScript.getParsedScript(), false);
                if (StringUtils.isBlank(businessParaString)) { //用户手工输入的参数为空时，取脚本中写入的初始参数
                    String jsFuncNameHasArgs = ExpressUtils
                            .getFunctionName(jsScript.getParsedScript(), true);
                    // Same default as in executeExpress: a signature calc(a,b) gives "a&b".
                    businessParaString = jsFuncNameHasArgs.substring(
                            jsFuncNameHasArgs.indexOf("(") + 1,
                            jsFuncNameHasArgs.indexOf(")")).replace(",", "&");
                }
                List<Object> paras = ExpressUtils.getParaList(businessParaString,
                        selectorParaString); // 得到JS函数脚本参数
                Object[] para = new Object[paras.size()];
                for (int i = 0, len = paras.size(); i < len; i++) {
                    para[i] = paras.get(i);
                }
                // Reflection and execution exceptions propagate from this method, and no
                // NativeJavaObject unwrapping is done here.
                retValue = ScriptExecutor.executeJsFunction(jsScript.getParsedScript(),
                        jsFuncName, para);
            }
        }
        return retValue;

    }

    @Override
    public List<ExpressVariableResource> getSysVarsByExprAppType(String exprAppType) {
        // The handler bean is fetched from the Spring context on every call.
        ExpressManagerHandler handler = (ExpressManagerHandler) SpringUtils
                .getBean("expressManagerHandler");
        Set<ExpressVariableResource> varSet = handler.getVarInstances();
        List<ExpressVariableResource> list = new ArrayList<ExpressVariableResource>();
        // A blank type returns every registered variable. Otherwise an entry is kept only when the
        // toString of its application type equals the argument exactly; order follows the
        // handler's set iteration.
        if (StringUtils.isNotBlank(exprAppType)) {
            for (ExpressVariableResource object : varSet) {
                if (exprAppType.equals(object.getExprAppType().toString())) {
                    list.add(object);
                }
            }
        } else {
            list.addAll(varSet);
        }
        return list;
    }

    @Override
    public List<ExpressFunctionResource> getSysFuncsByExprAppType(String exprAppType) {
        ExpressManagerHandler handler = (ExpressManagerHandler) SpringUtils
                .getBean("expressManagerHandler");
        Set<ExpressFunctionResource> funcSet = handler.getFuncInstances();
        List<ExpressFunctionResource> list = new ArrayList<ExpressFunctionResource>();
        // Same filter rule as getSysVarsByExprAppType, applied to preset functions.
        if (StringUtils.isNotBlank(exprAppType)) {
            for (ExpressFunctionResource object : funcSet) {
                if (exprAppType.equals(object.getExprAppType().toString())) {
                    list.add(object);
                }
            }
        } else {
            list.addAll(funcSet);
        }
        return list;
    }

    @Override
    public JsScript findCustFuncByNameAndAppType(String businessCode,
                                                 String custFuncName, String exprAppType) {
        // exprAppType may be null: the named-call, inlining-from-save and parameter-mapping paths
        // in this class pass null.
        return jsScriptDao.findJsScriptByNameAndAppType(businessCode, custFuncName,
                exprAppType);
    }

    // --------------------------------------------业务方管理功能的后台方法实现接口--------------------------------------------
    /**
     * 预置函数 预置变量 自定义函数一览信息
     *
     * @param exprAppType 区分页面
     * @return
     */
    @Override
    public List<ExpressViewModel> getExprListByAppType(String exprAppType)
            throws SecurityException, NoSuchMethodException {
        // Entries are appended in a fixed order: preset variables, then preset functions, then
        // custom functions.
        List<ExpressViewModel> modelList = new ArrayList<ExpressViewModel>();
        ExpressViewModel model = null;
        // 1.预置变量
        List<ExpressVariableResource> varList = getSysVarsByExprAppType(exprAppType);

        for (ExpressVariableResource variable : varList) {
            model = new ExpressViewModel();
            model.setExprName(variable.getName());
            model.setExprDefType(ExpressDefType.SYSTEM_VARIABLE.name());
            // For preset entries funcName holds the toString of the call method, whereas custom
            // entries use the stored signature text.
            model.setFuncName(variable.getCallMethod().toString());
            model.setExprAppType(variable.getExprAppType().name());
            model.setDescription(variable.getDescription());
            modelList.add(model);
        }
        // 2.预置函数
        List<ExpressFunctionResource> funcList = getSysFuncsByExprAppType(exprAppType);
        for (ExpressFunctionResource sysFunc : funcList) {
            model = new ExpressViewModel();
            model.setExprName(sysFunc.getName());
            model.setExprDefType(ExpressDefType.SYSTEM_FUNCTION.name());
            model.setFuncName(sysFunc.getCallMethod().toString());
            model.setParamList(sysFunc.getParamNames());
            model.setExprAppType(sysFunc.getExprAppType().name());
            model.setDescription(sysFunc.getDescription());
            modelList.add(model);
        }
        // 3.自定义函数
        List<JsScript> jsFuncs = findCustFuncsByAppType(BUSINESS_CODE,
                exprAppType);
        if (jsFuncs != null) {
            for (JsScript cusFunc : jsFuncs) {
                model = new ExpressViewModel();
                model.setExprName(cusFunc.getName());
                model.setCustFuncId(cusFunc.getId());
                model.setExprDefType(ExpressDefType.CUSTOM_FUNCTION.name());
                model.setFuncName(cusFunc.getFuncName()); // 保持脚本中获取的的函数名称，为固定值
                // Parameter names are derived from the stored signature by
                // ExpressUtils.getCusFuncParas.
                model.setParamList(ExpressUtils.getCusFuncParas(cusFunc
                        .getFuncName()));
                model.setExprAppType(cusFunc.getAppType());
                model.setDescription(cusFunc.getDescription());
                modelList.add(model);
            }
        }
        return modelList;
    }

    /**
     * 获取表达式的参数英文键值对
     *
     * @param expression
     * @return
     */
    @Override
    public Map<String, String> getEngAndChnMapOfParas(String expression) {
        // Entries from both sections go into one map, and a later put overwrites an equal key.
        Map<String, String> resultMap = new HashMap<String, String>();
        String paraStrOfEng = "";
        String paraStrOfChn = "";
        // Only the first custom-function reference is examined, and the expression is then cut to
        // the text after that prefix, so the preset-function search below sees only what follows
        // that point.
        int index = expression.indexOf("自定义函数.");
        if (index != -1) {
            expression = expression.substring(index
                    + "自定义函数.".length());
            // The name ends at the next "$", and the Chinese parameter text lies between the first
            // "(" and the first ")" after the prefix. For "$自定义函数.Calc$($预置变量.x$,2)" these are
            // "Calc" and "$预置变量.x$,2".
            String cusFuncScriptName = expression
                    .substring(0, expression.indexOf("$"));
            paraStrOfChn = expression.substring(expression.indexOf("(") + 1,
                    expression.indexOf(")"));
            if (paraStrOfChn.contains("$")) { //无参数名称表达式时,才去取函数参数;
                // 获取表达式自定义脚本对象
                JsScript jsScript = findCustFuncByNameAndAppType(BUSINESS_CODE,
                        cusFuncScriptName, null);
                // 防止缓存中的数据为空的情况,需要检查脚本对象是否为空
                if (jsScript != null
                        && StringUtils.isNotBlank(jsScript.getFuncName())) {
                    String jsFuncName = jsScript.getFuncName();
                    // English names come from the stored signature; funcName "calc(a,b)" gives
                    // "a,b". When the bracket text has no "$", paraStrOfEng stays as it was.
                    paraStrOfEng = jsFuncName.substring(
                            jsFuncName.indexOf("(") + 1,
                            jsFuncName.indexOf(")"));
                }
            }

            resultMap.putAll(ExpressUtils.getEngAndChnMap(paraStrOfEng,
                    paraStrOfChn));
        }

        // The search runs on the possibly shortened expression, and paraStrOfEng and paraStrOfChn
        // keep their values from the custom section unless they are reassigned here.
        index = expression.indexOf("预置函数.");
        if (index != -1) {
            expression = expression.substring(index
                    + "预置函数.".length());
            String sysFuncScriptName = expression.substring(0,
                    expression.indexOf("$"));
            paraStrOfChn = expression.substring(expression.indexOf("(") + 1,
                    expression.indexOf(")"));
            if (paraStrOfChn.contains("$")) { //无参数名称表达式时,才去取函数参数;

                ExpressManagerHandler handler = (ExpressManagerHandler) SpringUtils
                        .getBean("expressManagerHandler");
                ExpressFunctionResource funcObject = handler
                        .getFuncInstanceMap().get(sysFuncScriptName);
                if (funcObject != null) {
                    // For preset functions the English names come from the registered resource's
                    // parameter names.
                    paraStrOfEng = ExpressUtils.getParaNamesStr(funcObject);
                }
            }
            resultMap.putAll(ExpressUtils.getEngAndChnMap(paraStrOfEng,
                    paraStrOfChn));
        }

        return resultMap;
    }

    /**
     * 执行表达式并把相关参数配置相封装到参数Map中;
     *
     * @param expression
     * @param parasMap
     * @return
     */
    public Object executeExpress(String expression, Map<String, ?> parasMap)throws ExpressExecuteException {
        // Returns null for a blank expression without touching the script engine.
        Object retValue = null;
        if (StringUtils.isNotBlank(expression)) {
            logger.debug("Analytical expressions start...:{}", expression);
            //执行中文表达式
            if (expression.indexOf("自定义函数.") != -1) {
                // Custom expressions here always resolve under USER_SELECTOR_APP with the result
                // marker. Any text without "自定义函数." goes through preTreatSystemScript, a bare
                // function definition included, because this method has no "function" branch.
                String jsScript = preTreatCustomScript(expression, ExpressAppType.USER_SELECTOR_APP.toString(), true);
                // 通过自定义脚本的最后返回值的序号得到属性的值
                retValue = ScriptExecutor.execute(jsScript, "result", parasMap);
            } else {
                String[] scriptAndRetName = preTreatSystemScript(expression);
                retValue = ScriptExecutor.execute(scriptAndRetName[0], scriptAndRetName[1], parasMap);
            }
            // The unwrapped Java object itself is returned, not its string form as in the
            // page-test variant; exceptions from preprocessing and execution propagate to the
            // caller.
            if (retValue instanceof NativeJavaObject) {
                retValue = ((NativeJavaObject) retValue).unwrap();
            }
            logger.debug("Analytical expressions end...:{}", expression);
        }
        return retValue;
    }
}
