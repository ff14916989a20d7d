/*
 * Runs ExpressService inside the Spring context from applicationContext.xml. It saves custom
 * JavaScript functions, builds the expression tree, and lists and describes the presets. It also
 * executes expressions that mix raw scripts, $自定义函数.name$ calls and $预置函数/预置变量$ references. Every
 * saved function gets a random name, and most tests use a random business code, so counts scoped
 * to that code ignore rows left by earlier runs. The preset assertions expect one preset variable
 * and one preset function to be visible to OTHER_APP.
 */
package com.fenbenix.components.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbenix.components.expression.entity.JsScript;
import com.fenbenix.components.expression.entity.impl.JsScriptBean;
import com.fenbenix.components.expression.model.ExpressReturnValue;
import com.fenbenix.components.expression.model.ExpressTreeNode;
import com.fenbenix.components.expression.model.ExpressViewModel;
import com.fenbenix.components.expression.service.ExpressService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class ExpressServiceTest {
	/**
	 * Values from a parameter string arrive as strings, so a=1&b=2 yields "12" rather than 3.
	 */
	private static final String ADD = "function add(a,b){return a+b;}";
	/**
	 * The service shows this preset as SYS_FUNC(param1,param2); called with x and y it returns
	 * "xy".
	 */
	private static final String SYS_FUNC = "$预置函数.预置函数例子$";

	@Autowired
	private ExpressService expressService;

	/**
	 * Saves the ADD script under the given business code and app type.
	 */
	private JsScript save(String code, String appType) {
		return save(code, appType, ADD);
	}

	/**
	 * The name is f plus a UUID with its dashes removed, so it never collides across runs and can
	 * be written as $自定义函数.name$. Later assertions read getId, getFuncName and getParsedScript
	 * from the returned bean, so these tests rely on saveJsScript filling them in on the instance
	 * passed.
	 */
	private JsScript save(String code, String appType, String script) {
		JsScriptBean bean = new JsScriptBean();
		bean.setName("f" + UUID.randomUUID().toString().replace("-", ""));
		bean.setScript(script);
		bean.setAppType(appType);
		bean.setBussinessCode(code);
		expressService.saveJsScript(bean);
		return bean;
	}

	@Test
	public void treeHoldsTheNodesOfTheChosenTypeAndAppType() {
		String code = UUID.randomUUID().toString();
		JsScript other = save(code, "OTHER_APP");
		save(code, "USER_SELECTOR_APP");
		// Expects one root holding three groups in order: preset variables, preset functions, then
		// the custom functions matching both the code and OTHER_APP. The USER_SELECTOR_APP script
		// saved under the same code is absent.
		List<ExpressTreeNode> tree = expressService.bulidExpressTree(code, null, "OTHER_APP");
		assertEquals(1, tree.size());
		List<ExpressTreeNode> groups = tree.get(0).getChildren();
		assertEquals(3, groups.size());
		assertEquals("预置变量例子", groups.get(0).getChildren().get(0).getName());
		assertEquals("SYSTEM_FUNCTION", groups.get(1).getChildren().get(0).getType());
		assertEquals(1, groups.get(2).getChildren().size());
		assertEquals(other.getId(), groups.get(2).getChildren().get(0).getId());

		// With the type filter SYSTEM_VARIABLE only the variable group is built. For
		// USER_SELECTOR_APP its children are null rather than an empty list.
		groups = expressService.bulidExpressTree(code, "SYSTEM_VARIABLE", "USER_SELECTOR_APP").get(0).getChildren();
		assertEquals(1, groups.size());
		assertEquals("预置变量", groups.get(0).getName());
		assertNull(groups.get(0).getChildren());
	}

	@Test
	public void presetsAreListedByAppTypeAndDescribed() throws Exception {
		// OTHER_APP sees one preset variable, and USER_SELECTOR_APP sees no preset function. A
		// null app type sees the one preset function.
		assertEquals(1, expressService.getSysVarsByExprAppType("OTHER_APP").size());
		assertTrue(expressService.getSysFuncsByExprAppType("USER_SELECTOR_APP").isEmpty());
		assertEquals(1, expressService.getSysFuncsByExprAppType(null).size());
		assertEquals(SYS_FUNC + "(param1,param2)",
				expressService.getExprFuncShowView("预置函数例子", "SYSTEM_FUNCTION", null));
		ExpressViewModel view = expressService.getSysExprDescription("预置函数例子", "SYSTEM_FUNCTION", null);
		assertEquals("预置函数描述信息", view.getDescription());
		assertEquals("[param1, param2]", view.getParamStr());
		assertEquals("预置变量描述",
				expressService.getSysExprDescription("预置变量例子", "SYSTEM_VARIABLE", null).getDescription());
	}

	@Test
	public void savedCustomFunctionsKeepTheirParsedScriptAndAreFoundByCodeNameAndAppType() throws Exception {
		String code = UUID.randomUUID().toString();
		JsScript other = save(code, "OTHER_APP");
		save(code, "USER_SELECTOR_APP");
		// A null app type still finds the OTHER_APP script by name. A script with no references
		// keeps its source as the parsed script, and funcName is the declared signature.
		JsScript saved = expressService.findCustFuncByNameAndAppType(code, other.getName(), null);
		assertEquals(ADD, saved.getParsedScript());
		assertEquals("add(a,b)", saved.getFuncName());
		List<JsScript> found = expressService.findCustFuncsByAppType(code, "OTHER_APP");
		assertEquals(1, found.size());
		assertEquals(other.getId(), found.get(0).getId());
		// Requesting the same name under the other app type returns null rather than throwing.
		assertNull(expressService.findCustFuncByNameAndAppType(code, other.getName(), "USER_SELECTOR_APP"));
		// The show view of a custom function is looked up by id, not by name. It renders the
		// function's name followed by its parameter list.
		assertEquals("$自定义函数." + other.getName() + "$(a,b)",
				expressService.getExprFuncShowView(other.getId(), "CUSTOM_FUNCTION", null));

		// This function is saved under DEFAULT because getExprListByAppType takes no business
		// code. The two presets plus this function make exactly three matching entries.
		JsScript app = save("DEFAULT", "OTHER_APP");
		int kinds = 0;
		for (ExpressViewModel model : expressService.getExprListByAppType("OTHER_APP")) {
			if (model.getExprName().startsWith("预置") || app.getId().equals(model.getCustFuncId())) {
				kinds++;
			}
			if (app.getId().equals(model.getCustFuncId())) {
				assertEquals("[a, b]", model.getParamList().toString());
			}
		}
		assertEquals(3, kinds);
	}

	private Object run(String expression, String paras) {
		// An empty third argument is passed. A failed run ends the test with the service's own
		// error message.
		ExpressReturnValue ret = expressService.executeExpress(expression, paras, "");
		assertTrue(ret.getErrMsg(), ret.isPass());
		return ret.getRetVal();
	}

	@Test
	public void executeExpressRunsScriptsCustomFunctionsAndPresets() {
		assertEquals("12", run(ADD, "a=1&b=2"));
		assertEquals("12", run("$自定义函数." + save("DEFAULT", "OTHER_APP").getName() + "$(a,b)", "a=1&b=2"));
		assertEquals("xy", run(SYS_FUNC + "(a,b)", "a=x&b=y"));
		assertEquals("预置变量返回值", run("$预置变量.预置变量例子$", ""));
	}

	@Test
	public void executeExpressReportsASyntaxError() {
		// A syntax error does not throw. It comes back with isPass false and a message containing
		// "syntax error".
		ExpressReturnValue ret = expressService.executeExpress("function add(a,b){return a+;}", "", "");
		assertFalse(ret.isPass());
		assertTrue(ret.getErrMsg(), ret.getErrMsg().contains("syntax error"));
	}

	@Test
	public void callByNameRunsEachKind() throws Exception {
		String name = "自定义函数." + save("DEFAULT", "OTHER_APP").getName();
		// References here omit the $ markers. The preset function binds its declared names param1
		// and param2 from the business parameters.
		assertEquals("预置变量返回值", expressService.callExpressByNameAndParas("预置变量.预置变量例子", "", ""));
		assertEquals("xy", expressService.callExpressByNameAndParas("预置函数.预置函数例子", "param1=x&param2=y", ""));
		assertEquals("12", expressService.callExpressByNameAndParas(name, "a=1&b=2", ""));
		// without business parameters the script's own parameter names are taken from the selector ones
		assertEquals("34", expressService.callExpressByNameAndParas(name, "", "a=3&b=4"));
	}

	@Test
	public void scriptsThatCallACustomFunctionKeepTheirOwnCode() throws Exception {
		// The body of twice calls another saved custom function, so its parsed script has to
		// resolve that reference.
		String twice = "function twice(x){return $自定义函数." + save("DEFAULT", "OTHER_APP").getName() + "$(x,x);}";
		JsScript saved = save("DEFAULT", "OTHER_APP", twice);
		// funcName is taken from twice's own declaration, not from the inner function it calls.
		assertEquals("twice(x)", saved.getFuncName());
		assertEquals("abab", expressService.callExpressByNameAndParas("自定义函数." + saved.getName(), "x=ab", ""));
		assertEquals("abab", run(twice, "x=ab"));
		// a script with no function leaves its value in result
		assertEquals("xy", run("$自定义函数." + save("DEFAULT", "OTHER_APP", "var result='x';").getName() + "$+'y'", ""));
	}

	@Test
	public void executeExpressWithAMapBindsItsValues() throws Exception {
		String name = save("DEFAULT", "USER_SELECTOR_APP").getName();
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("a", 1);
		paras.put("b", 2);
		// With a map, values keep their Java types, so 1 and 2 add to the number 3. The string
		// form of the same call gives "12".
		assertEquals(3, ((Number) expressService.executeExpress("$自定义函数." + name + "$(a,b)", paras)).intValue());
		paras.put("a", "x");
		paras.put("b", "y");
		assertEquals("xy", expressService.executeExpress(SYS_FUNC + "(a,b)", paras));
	}

	@Test
	public void chineseParameterNamesMapToTheScriptAndPresetOnes() {
		String name = save("DEFAULT", "OTHER_APP").getName();
		// Each $name$ argument is paired by position with the parameter it fills: a and b for the
		// custom function, param1 and param2 for the preset.
		Map<String, String> map = expressService.getEngAndChnMapOfParas(
				"$自定义函数." + name + "$($甲$,$乙$)+" + SYS_FUNC + "($丙$,$丁$)");
		// Copying into a TreeMap fixes the key order so the toString comparison is stable.
		assertEquals("{$丁$=param2, $丙$=param1, $乙$=b, $甲$=a}", new java.util.TreeMap<String, String>(map).toString());
	}
}
