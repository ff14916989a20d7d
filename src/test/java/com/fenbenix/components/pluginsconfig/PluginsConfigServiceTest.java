/*
 * Checks that saving a plugin config twice under one name keeps only the second set of key/value
 * pairs, serialized as a JSON object. It also checks that the name appears once in the full
 * listing and that an unknown name yields null.
 */
package com.fenbenix.components.pluginsconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenix.components.pluginsconfig.entity.PluginsConfig;
import com.fenbenix.components.pluginsconfig.service.PluginsConfigService;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class PluginsConfigServiceTest {
	@Autowired
	private PluginsConfigService service;

	@Test
	public void saveOrUpdateConfigStoresThePairsAsJsonAndASecondSaveReplacesThem() throws Exception {
		// A random name keeps rows from earlier runs from matching this test.
		String name = UUID.randomUUID().toString();
		service.saveOrUpdateConfig(name, new String[] { "a", "b" }, new String[] { "1", "2" });
		service.saveOrUpdateConfig(name, new String[] { "c" }, new String[] { "3" });

		PluginsConfig config = service.selectPluginsInfoByName(name);
		// Jackson reads a JSON object as a Map, so this equality shows "a" and "b" were dropped,
		// not merged with "c".
		assertEquals(Collections.singletonMap("c", "3"), new ObjectMapper().readValue(config.getProperties(), Object.class));
		// Counting rows by name catches a second save that inserted a new row instead of updating.
		int count = 0;
		for (PluginsConfig each : service.selectAllPluginsInfo()) {
			count += name.equals(each.getName()) ? 1 : 0;
		}
		assertEquals(1, count);
		// The suffixed name was never saved, so the lookup must come back null.
		assertNull(service.selectPluginsInfoByName(name + "x"));
	}
}
