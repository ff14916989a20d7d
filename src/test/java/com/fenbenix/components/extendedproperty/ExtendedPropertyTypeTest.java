/*
 * Covers type listing and HTML rendering in ExtendedPropertyTypeService, and
 * ExtendedPropertyService.getHtml for the fixture's properties. The tests render both edit and
 * view forms for text, textarea, calendar, user selector and enum types, and check the error for
 * an unknown property.
 */
package com.fenbenix.components.extendedproperty;

import static org.junit.Assert.*;

import com.fenbenix.components.extendedproperty.model.TypeConfiguration;
import com.fenbenix.components.extendedproperty.model.TypeUsecase;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyService;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyTypeService;
import com.fenbenix.components.extendedproperty.type.HTMLElement;
import com.fenbenix.components.extendedproperty.type.impl.CalendarType;
import com.fenbenix.components.extendedproperty.type.impl.EnumType;
import com.fenbenix.components.extendedproperty.type.impl.UserSelectorType;

import java.util.Collections;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ExtendedPropertyTypeTest extends ExtendedPropertyFixture {
	@Autowired
	private ExtendedPropertyTypeService types;
	@Autowired
	private ExtendedPropertyService service;

	private String render(Class<?> type, TypeUsecase usecase, HTMLElement element, String... value) {
		TypeConfiguration c = new TypeConfiguration();
		c.setTypeImplementionClass(type.getName());
		c.setUsecase(usecase);
		c.setHtmlElementName("f");
		c.setHtmlElementValue(value);
		c.setConfigurations(Collections.singletonMap("enumKey", "SQLType"));
		c.setNullable("false");
		c.setRenderHtmlElement(element);
		return StringEscapeUtils.unescapeHtml(types.renderType(c));
	}

	@Test
	public void typesListConfigureAndRender() {
		// Types are chosen by database type and element, so VARCHAR with TEXT yields only the text
		// type.
		assertEquals("{" + TEXT + "=文本}", types.getTypes("VARCHAR", "TEXT").toString());
		assertEquals(Collections.singleton(CalendarType.class.getName()), types.getTypes("DATE", "CALENDAR").keySet());
		assertTrue(types.getConfigrationHtml(EnumType.class.getName()).contains("枚举键"));

		// name's configuration selects an input. A null element name falls back to the property
		// name. The value is escaped, and nullable false with maxLength 20 give required and
		// maxlength.
		String html = service.getHtml(model, "name", null, new String[] { "<v>" }, TypeUsecase.EDIT);
		assertTrue(html, html.startsWith("<input type=\"text\"") && html.contains("name=\"name\""));
		assertTrue(html, html.contains("&lt;v&gt;") && html.contains("required") && html.contains("maxlength = \"20\""));
		// An explicit element name replaces the property name, and note's configuration selects a
		// textarea.
		html = service.getHtml(model, "note", "ext_note", new String[] { "n" }, TypeUsecase.EDIT);
		assertTrue(html, html.startsWith("<textarea") && html.contains("name=\"ext_note\"") && html.contains(">n</textarea>"));
		// View output escapes each value and joins them with &nbsp;; getHtml is not unescaped
		// here.
		assertEquals("&lt;b&gt;&nbsp;b", service.getHtml(model, "note", null, new String[] { "<b>", "b" }, TypeUsecase.VIEW));

		html = render(CalendarType.class, TypeUsecase.EDIT, HTMLElement.CALENDAR, "2020-01-02");
		assertTrue(html, html.contains("Gdatepicker") && html.contains("2020-01-02") && html.contains("required"));
		assertEquals("2020-01-02", render(CalendarType.class, TypeUsecase.VIEW, HTMLElement.CALENDAR, "2020-01-02"));
		assertEquals("<input type=\"text\" class=\"input-xxlarge user-selector\" id=\"f\" name=\"f\" value=\"u1\">",
				render(UserSelectorType.class, TypeUsecase.EDIT, HTMLElement.EXTENDED_CONTROL, "u1").trim());
		assertEquals("u1\u00a0u2", render(UserSelectorType.class, TypeUsecase.VIEW, HTMLElement.EXTENDED_CONTROL, "u1", "u2"));
		// a value is shown as typed: the page, unescaped once, gives it back
		assertTrue(render(UserSelectorType.class, TypeUsecase.EDIT, HTMLElement.EXTENDED_CONTROL, "<b>&amp;").contains("value=\"<b>&amp;\""));
		assertEquals("<b>&amp;", render(UserSelectorType.class, TypeUsecase.VIEW, HTMLElement.EXTENDED_CONTROL, "<b>&amp;"));
		// The enum options come from enumKey SQLType; the stored value DATE is checked and every
		// option carries required.
		html = render(EnumType.class, TypeUsecase.EDIT, HTMLElement.RADIO, "DATE");
		assertTrue(html, html.contains("value=\"DATE\" checked=\"checked\" required>\u00a0日期"));
		assertTrue(html, html.contains("value=\"VARCHAR\" required>\u00a0字符串"));
		// In view a comma-separated value is shown as the labels of each option, separated by a
		// non-breaking space.
		assertEquals("日期\u00a0小数", render(EnumType.class, TypeUsecase.VIEW, HTMLElement.SELECT, "DATE,DOUBLE"));

		try {
			// An unknown property name throws with a message naming it.
			service.getHtml(model, "none", null, null, TypeUsecase.VIEW);
			fail();
		} catch (RuntimeException e) {
			assertEquals("未找到属性名称: none", e.getMessage());
		}
	}
}
