/*
 * Enumeration property type built on MapSupportedType. It asks for one required text setting,
 * enumKey, and uses that key to fetch selectable options from the data source bean qualified as
 * enumDataSourceImpl.
 */
package com.fenbenix.components.extendedproperty.type.impl;

import com.fenbenix.components.extendedproperty.type.ConfigurationItem;
import com.fenbenix.components.extendedproperty.type.HTMLElement;
import com.fenbenix.components.extendedproperty.type.MapSupportedType;
import com.fenbenix.components.taglibs.htmltag.datasource.HtmlTagDataSource;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class EnumType extends MapSupportedType {
  private static final String CONFIG_KEY = "enumKey";

  @Autowired
  @Qualifier("enumDataSourceImpl")
  private HtmlTagDataSource dataSource;

  public String getName() {
    return "枚举";
  }

  /**
   * Returns a one-item immutable list. Because nullable is false, generateConfigrationHtml marks
   * the enumKey input as required.
   */
  public List<ConfigurationItem> getConfigurations() {
    ConfigurationItem configItem = new ConfigurationItem();
    configItem.setName(CONFIG_KEY);
    configItem.setHtmlElement(HTMLElement.TEXT);
    configItem.setLable("枚举键");
    configItem.setNullable(false);
    return Collections.singletonList(configItem);
  }


  /**
   * Looks up options by the configured enumKey and casts the data source's result to a
   * string-to-object map without checking it.
   */
  @SuppressWarnings("unchecked")
  public Map<String, Object> getSelectableDatasource(Map<String, String> configurations) {
    String enumKey = configurations.get(CONFIG_KEY);
    return (Map<String, Object>) this.dataSource.getDataSourceMap(enumKey);
  }

}
