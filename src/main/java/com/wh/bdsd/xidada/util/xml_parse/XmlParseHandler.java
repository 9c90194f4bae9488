/*
 * Builds the province, city and district tree from a SAX parse, acting only on start tags. The
 * current province and city are kept in fields, so each city attaches to the last province opened
 * and each district to the last city opened, in document order. End tags are ignored.
 */
package com.wh.bdsd.xidada.util.xml_parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.wh.bdsd.xidada.util.model.CityModel;
import com.wh.bdsd.xidada.util.model.DistrictModel;
import com.wh.bdsd.xidada.util.model.ProvinceModel;

/**
 * 解析 assets/province_data.xml：
 * &lt;province name=""&gt;&lt;city name=""&gt;&lt;district name=""/&gt;&lt;/city&gt;&lt;/province&gt;
 */
public class XmlParseHandler extends DefaultHandler {

    private ArrayList<ProvinceModel> provinces = new ArrayList<ProvinceModel>();
    private ProvinceModel province;
    private CityModel city;

    public ArrayList<ProvinceModel> getProvinces() {
        return provinces;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if ("province".equals(qName)) {
            // A missing name attribute gives a null name.
            province = new ProvinceModel(attributes.getValue("name"));
            provinces.add(province);
        } else if ("city".equals(qName)) {
            city = new CityModel(attributes.getValue("name"));
            // A city needs an earlier province tag, and a district needs an earlier city tag, for
            // their parent fields to be set.
            province.getCitys().add(city);
        } else if ("district".equals(qName)) {
            city.getDistricts().add(new DistrictModel(attributes.getValue("name")));
        }
    }
}
