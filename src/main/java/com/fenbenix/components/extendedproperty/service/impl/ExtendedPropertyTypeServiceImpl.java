/*
 * Looks up and renders extended property types from the list of ExtendedPropertyType beans that
 * Spring injects. getTypes filters that list by SQL type and HTML element name. getTypeByClassName
 * finds one bean by its runtime class name, and getConfigrationHtml and renderType both use that
 * class name as their key. getConfigrationHtml lays out a type's configuration items two to a
 * table row. renderType first copies maxLength, nullable and renderHtmlElement into the
 * configuration map, then asks the type for edit or view HTML depending on the use case.
 */
package com.fenbenix.components.extendedproperty.service.impl;

import com.fenbenix.commons.util.AssertUtil;
import com.fenbenix.components.extendedproperty.model.TypeConfiguration;
import com.fenbenix.components.extendedproperty.model.TypeUsecase;
import com.fenbenix.components.extendedproperty.service.ExtendedPropertyTypeService;
import com.fenbenix.components.extendedproperty.type.ConfigurationItem;
import com.fenbenix.components.extendedproperty.type.ExtendedPropertyType;
import com.fenbenix.components.extendedproperty.type.HTMLElement;
import com.fenbenix.components.extendedproperty.type.SQLType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ExtendedPropertyTypeServiceImpl implements ExtendedPropertyTypeService {

	/**
	 * Every lookup walks this list in order, so when two beans share a class name the first one
	 * wins.
	 */
	@Resource
	private List<ExtendedPropertyType> propertyTypes;

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Returns a map from each matching type's class name to its display name. For example, a type
	 * that supports VARCHAR with TEXT and TEXTAREA, called with "VARCHAR" and "TEXT", adds one
	 * entry. Because the key is the class name, a type that matched more than once still appears
	 * only once.
	 */
	public Map<String, String> getTypes(String sqlType, String htmlType) {

		Map<String, String> result = new HashMap<String, String>();
		for (ExtendedPropertyType type : propertyTypes) {
			if (isSupported(type.supportedDatabaseType(), sqlType)) {
				List<HTMLElement> supportedHtmlElements = type.supportedHTMLElements();
				for (HTMLElement htmlElement : supportedHtmlElements) {
					if (htmlType.equals(htmlElement.toString())) {
						result.put(type.getClass().getName(), type.getName());
					}
				}
			}
		}

		return result;
	}

	/**
	 * Matches the SQL type name against each enum's toString and stops at the first hit. An empty
	 * list gives false.
	 */
	private boolean isSupported(List<SQLType> supportedTypes, String sqlType) {
		for (SQLType type : supportedTypes) {
			if (sqlType.equals(type.toString())) {
				return true;
			}
		}
		return false;
	}

	public String getConfigrationHtml(String typeClassName) {

		AssertUtil.notNull(typeClassName);
		StringBuilder sb = new StringBuilder();
		ExtendedPropertyType type = this.getTypeByClassName(typeClassName);
		generateConfigrationHtml(sb, type);

		return sb.toString();
	}

	/**
	 * Compares against the exact runtime class name and returns the first match, or null when
	 * nothing matches.
	 */
	@Override
	public ExtendedPropertyType getTypeByClassName(String typeClassName) {

		ExtendedPropertyType result = null;

		for (ExtendedPropertyType type : propertyTypes) {
			if (typeClassName.equals(type.getClass().getName())) {
				result = type;
				break;
			}
		}
		return result;
	}

  /**
   * Each row holds two label/element cell pairs. replaceFirst fills the placeholders from left to
   * right, so the first item of a pair takes the left cells and the second takes the right cells.
   */
  private static String HTML_TEMPLET = "<tr class='dynamic'><th width=\"15%\">{label}</th><td width=\"35%\" class=\"control-group\"><div "
      + "class=\"controls\">{element}<p class=\"help-block\"></p>"
      + "</div></td><th width=\"15%\">{label}</th><td class=\"control-group\"><div class=\"controls\">{element}<p class=\"help-block\"></p>"
      + "</div></td></tr>";

  /**
   * Appends one table row to sb for every two configuration items. A type with no items appends
   * nothing.
   */
  private void generateConfigrationHtml(StringBuilder sb, ExtendedPropertyType type) {

    List<ConfigurationItem> configs = new ArrayList<ConfigurationItem>(
        type.getConfigurations());
    String temp = new String(HTML_TEMPLET);
    int size = configs.size();
    for (int i = 0; i < size; i++) {
      ConfigurationItem config = configs.get(i);
      temp = temp.replaceFirst("\\{label\\}", config.getLable());
      if (HTMLElement.TEXT.equals(config.getHtmlElement())) {
        String input = "<input type=\"text\" pName=\"" + config.getName()
            + "\" id=\"ext_" + config.getName() + "\" "
            + "value=\"\" class=\"input-xlarge selectable\" "
            + " placeholder=\"" + config.getLable()
            + "\" " +

            (!config.getNullable() ? "required=\"true\"" : "")
            + " aria-invalid=\"false\">\n";
        temp = temp.replaceFirst("\\{element\\}", input);
      }

      if (HTMLElement.SELECT.equals(config.getHtmlElement())) {
        StringBuilder select = new StringBuilder();
        select.append("	<select id=\"ext_" + config.getName() + "\" pName=\""
            + config.getName() + "\" class=\"input-xlarge\" " +
            (!config.getNullable() ? "required=\"true\"" : "")

            + " aria-invalid=\"false\">\n");
        // Options are emitted in the map's own iteration order.
        Map<String, String> selectables = config.getSelectableValues();
        for (Map.Entry<String, String> selectable : selectables.entrySet()) {
          select.append("<option value=\"" + selectable.getKey() + "\">"
              + selectable.getValue() + "</option>\n");
        }
        select.append("	</select>\n");
        temp = temp.replaceFirst("\\{element\\}", select.toString());
      }

      if (HTMLElement.CHECKBOX.equals(config.getHtmlElement())
          || HTMLElement.RADIO.equals(config
              .getHtmlElement())) {
        StringBuilder checkBox = new StringBuilder();
        Map<String, String> selectables = config.getSelectableValues();
        for (Map.Entry<String, String> selectable : selectables.entrySet()) {
          // The type attribute is the lowercased enum name, either "checkbox" or "radio", and
          // every option shares the same pName.
          checkBox.append("<input type=\""
              + config.getHtmlElement().toString()
                  .toLowerCase()
              + "\" pName=\"" + config.getName() + "\"" + " value=\""
              + selectable.getKey() + "\">&nbsp;" + selectable.getValue()
              + "<br>");
        }
        temp = temp.replaceFirst("\\{element\\}", checkBox.toString());

      }

      // A row is flushed after each odd index and after the last item. For size 3: at i=1 the row
      // holds items 0 and 1; at i=2 the row holds item 2 and its right pair is blanked.
      if (i % 2 == 1 || i == size - 1) {
        // Plain replace, not regex, clears every placeholder that is still unfilled, which leaves
        // empty cells.
        temp = temp.replace("{label}", "");
        temp = temp.replace("{element}", "");
        sb.append(temp + "\n");
        // Starts the next row from a fresh copy of the template.
        temp = new String(HTML_TEMPLET);
      }
    }


  }

	/**
	 * Returns an empty string when no type has the configured class name, or when the use case is
	 * neither EDIT nor VIEW.
	 */
	public String renderType(TypeConfiguration configuration) {

		ExtendedPropertyType type = getTypeByClassName(configuration.getTypeImplementionClass());
		String htmlString = "";
		if (type != null) {
			if (TypeUsecase.EDIT.equals(configuration.getUsecase())) {
				logger.debug("the original configuration:{}", configuration);
				// Changes the configuration's own map before rendering, so the type can read the
				// three keys from it.
				updateConfigurations(configuration);
				logger.debug("the updated configuration:{}", configuration);
				htmlString = type.getEditRenderHTML(configuration.getConfigurations(),
						configuration.getHtmlElementName(), configuration.getHtmlElementValue());
			}

			if (TypeUsecase.VIEW.equals(configuration.getUsecase())) {
				logger.debug("the original configuration:{}", configuration);
				updateConfigurations(configuration);
				logger.debug("the updated configuration:{}", configuration);
				String[] htmlStrings = type.getViewRenderHTML(configuration.getConfigurations(),
						configuration.getHtmlElementValue());
				// View fragments are joined with non-breaking spaces. For example, {"a","b"}
				// becomes "a&nbsp;b".
				htmlString = StringUtils.join(htmlStrings, "&nbsp;");
			}

		} else {
			logger.info("can not find the type:{}", configuration.getTypeImplementionClass());
		}
		return htmlString;
	}

	/**
	 * 更新配置到configurations中
	 * 
	 * @param configuration
	 */
	private void updateConfigurations(TypeConfiguration configuration) {
		// Overwrites any existing values for these keys. renderHtmlElement holds the enum's
		// toString, such as "TEXT", which is the string TextType compares against.
		Map<String, String> configs = configuration.getConfigurations();
		configs.put("maxLength", configuration.getMaxLength());
		configs.put("nullable", configuration.getNullable());
		configs.put("renderHtmlElement", configuration.getRenderHtmlElement().toString());
	}

}
