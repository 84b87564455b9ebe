package com.raldevan.app;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TranslationsTest {

    @Test
    public void everyStringHasItsChineseAndRussianEntry() throws Exception {
        Set<String> names = names("values");
        for (String dir : new String[] {"values-zh", "values-ru"}) {
            Set<String> missing = new TreeSet<>(names);
            missing.removeAll(names(dir));
            assertTrue(dir + " lacks " + missing, missing.isEmpty());
        }
    }

    private static Set<String> names(String dir) throws Exception {
        Set<String> names = new HashSet<>();
        for (File file : new File("src/main/res", dir).listFiles((d, n) -> n.startsWith("strings"))) {
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                names.add(((Element) strings.item(i)).getAttribute("name"));
            }
        }
        return names;
    }
}
