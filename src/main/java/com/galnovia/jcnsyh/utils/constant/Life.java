/*
 * Defines life-service category codes and two icon lookup maps, light and dark, keyed by those
 * codes. Top-level codes have two digits; second-level codes put two more digits after the
 * fee-payment parent "02", so "0201" to "0207" sit under that category. Both maps are built once,
 * during static initialisation, by the private builders. The builders can read the code constants
 * at that point because string constants initialised with literals are compile-time constants and
 * are inlined.
 */
package com.galnovia.jcnsyh.utils.constant;

import com.galnovia.jcnsyh.R;

import java.util.HashMap;
import java.util.Map;

/**
 * APP-生活服务接口相关
 */
public class  Life {

    /** 手机充值 */
    public static final String TYPE_PHONE_CHARGE = "01";
    /** 生活缴费 */
    public static final String TYPE_LIFE_PAYFEE = "02";
    /** 城市服务 */
    public static final String TYPE_CITY_SERIVE = "03";

    /** 仅在两级分类时有效 */
    /** 水费 */
    public static final String TYPE_WATER = "0201";
    /** 电费 */
    public static final String TYPE_POWER = "0202";
    /** 燃气费 */
    public static final String TYPE_GAS = "0203";
    /** 油费 */
    public static final String TYPE_OIL = "0204";
    /** 交通罚款 */
    public static final String TYPE_TRAFFIC = "0205";
    /** 物业费 */
    public static final String TYPE_PROPERTY = "0206";
    /** 供暖费 */
    public static final String TYPE_HEATING = "0207";

    /** 分类图标 */
    public static final Map<String ,Integer> ICO_MAP_LIGHT = getDefIcoReslight() ;
    /** 分类图标 */
    public static final Map<String ,Integer> ICO_MAP_DARK = getDefIcoResDark() ;

    /** 设置默认值 */
    private static final Map<String ,Integer> getDefIcoReslight() {
        // Each call makes a new map with ten entries, one per code; looking up any other code
        // returns null.
        Map<String ,Integer> defResMap = new HashMap<>();
        defResMap.put(TYPE_PHONE_CHARGE,R.drawable.phone_fee_light) ;
        defResMap.put(TYPE_LIFE_PAYFEE,R.drawable.live_serive_light) ;
        defResMap.put(TYPE_CITY_SERIVE,R.drawable.city_serive_light) ;
        defResMap.put(TYPE_WATER,R.drawable.water_fee_light) ;
        defResMap.put(TYPE_POWER,R.drawable.power_fee_light) ;
        defResMap.put(TYPE_GAS,R.drawable.gas_fee_light) ;
        defResMap.put(TYPE_OIL,R.drawable.oil_fee_light) ;
        defResMap.put(TYPE_TRAFFIC,R.drawable.traffic_fee_light) ;
        defResMap.put(TYPE_PROPERTY,R.drawable.property_fee_light) ;
        // Heating reuses the property icon, so two keys map to the same drawable and a reverse
        // lookup from icon to code is not unique.
        defResMap.put(TYPE_HEATING,R.drawable.property_fee_light) ;
        return defResMap ;
    }

    /** 设置默认值 */
    private static final Map<String ,Integer> getDefIcoResDark() {
        // Mirrors the light builder key for key, so both maps hold the same ten keys and differ
        // only in their drawables.
        Map<String ,Integer> defResMap = new HashMap<>();
        defResMap.put(TYPE_PHONE_CHARGE,R.drawable.phone_fee_dark) ;
        defResMap.put(TYPE_LIFE_PAYFEE,R.drawable.live_serive_dark) ;
        defResMap.put(TYPE_CITY_SERIVE,R.drawable.city_serive_dark) ;
        defResMap.put(TYPE_WATER,R.drawable.water_fee_dark) ;
        defResMap.put(TYPE_POWER,R.drawable.power_fee_dark) ;
        defResMap.put(TYPE_GAS,R.drawable.gas_fee_dark) ;
        defResMap.put(TYPE_OIL,R.drawable.oil_fee_dark) ;
        defResMap.put(TYPE_TRAFFIC,R.drawable.traffic_fee_dark) ;
        defResMap.put(TYPE_PROPERTY,R.drawable.property_fee_dark) ;
        defResMap.put(TYPE_HEATING,R.drawable.property_fee_dark) ;
        return defResMap ;
    }


}
