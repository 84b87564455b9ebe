/*
 * Builds one fixed set of value adapters and type-matching factories in the static initializer and
 * publishes each through a public static final field. Each basic adapter is a TypeAdapterBase, and
 * the instances differ only by the integer given to the constructor. Six of them are first wrapped
 * in a NullSafeAdapter. Most are then bound either to one class by a SingleTypeFactory or to a
 * primitive type and its wrapper class by a PrimitiveWrapperFactory. The first read of any field
 * runs the whole initializer, so every field is set before that read returns.
 */
package app.typeadapters;

import app.adapters.EnumKind;
import app.adapters.NullSafeAdapter;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.BitSet;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * The class is abstract and has no instance members, so all use goes through these static fields.
 */
public abstract class TypeAdapters {
    public static final SingleTypeFactory classAdapterFactory;
    public static final SingleTypeFactory bitSetAdapterFactory;
    /**
     * A standalone TypeAdapterBase(23), separate from the TypeAdapterBase(22) inside
     * booleanFactory, so code holding booleanAdapter and code going through booleanFactory use
     * different objects.
     */
    public static final TypeAdapterBase booleanAdapter;
    /**
     * Given both the primitive class and the wrapper class. byteFactory, shortFactory,
     * integerFactory and characterFactory are built the same way, each around its own
     * TypeAdapterBase.
     */
    public static final PrimitiveWrapperFactory booleanFactory;
    public static final PrimitiveWrapperFactory byteFactory;
    public static final PrimitiveWrapperFactory shortFactory;
    public static final PrimitiveWrapperFactory integerFactory;
    public static final SingleTypeFactory atomicIntegerFactory;
    public static final SingleTypeFactory atomicBooleanFactory;
    public static final SingleTypeFactory atomicIntegerArrayFactory;
    /**
     * numberAdapter, stringAdapter, bigDecimalAdapter and bigIntegerAdapter are published bare,
     * with no factory around them in this class.
     */
    public static final TypeAdapterBase numberAdapter;
    public static final PrimitiveWrapperFactory characterFactory;
    public static final TypeAdapterBase stringAdapter;
    public static final TypeAdapterBase bigDecimalAdapter;
    public static final TypeAdapterBase bigIntegerAdapter;
    /**
     * Holds its own TypeAdapterBase(6), a different instance from stringAdapter (7), so replacing
     * stringAdapter does not change what stringFactory uses.
     */
    public static final SingleTypeFactory stringFactory;
    public static final SingleTypeFactory stringBuilderFactory;
    public static final SingleTypeFactory stringBufferFactory;
    public static final SingleTypeFactory urlFactory;
    public static final SingleTypeFactory uriFactory;
    public static final SingleTypeFactory inetAddressFactory;
    public static final SingleTypeFactory uuidFactory;
    public static final SingleTypeFactory currencyFactory;
    /**
     * A CalendarAdapter built from TypeAdapterBase(18) and the integer 1; unlike the
     * SingleTypeFactory entries, it is given no Class object here.
     */
    public static final CalendarAdapter calendarFactory;
    public static final SingleTypeFactory localeFactory;
    public static final SingleTypeFactory enumFactory;
    /**
     * The only entry not built around a TypeAdapterBase; it takes just the integer 3.
     */
    public static final JsonElementAdapter jsonElementFactory;

    static {
        // Each entry follows the same order: take the Class object, build the TypeAdapterBase,
        // optionally wrap it, then build the factory. The locals only carry each piece into the
        // next step.
        Class<Class> cls = Class.class;
        TypeAdapterBase typeAdapterBase = new TypeAdapterBase(11);
        // The factory receives the wrapper, so the adapter from the line above is reachable only
        // through it.
        NullSafeAdapter nullSafeAdapter = new NullSafeAdapter(typeAdapterBase, 2);
        classAdapterFactory = new SingleTypeFactory(cls, nullSafeAdapter, 0);
        Class<BitSet> cls2 = BitSet.class;
        TypeAdapterBase typeAdapterBase2 = new TypeAdapterBase(21);
        NullSafeAdapter nullSafeAdapter2 = new NullSafeAdapter(typeAdapterBase2, 2);
        bitSetAdapterFactory = new SingleTypeFactory(cls2, nullSafeAdapter2, 0);
        TypeAdapterBase typeAdapterBase3 = new TypeAdapterBase(22);
        booleanAdapter = new TypeAdapterBase(23);
        booleanFactory = new PrimitiveWrapperFactory(Boolean.TYPE, Boolean.class, typeAdapterBase3);
        TypeAdapterBase typeAdapterBase4 = new TypeAdapterBase(24);
        byteFactory = new PrimitiveWrapperFactory(Byte.TYPE, Byte.class, typeAdapterBase4);
        TypeAdapterBase typeAdapterBase5 = new TypeAdapterBase(25);
        shortFactory = new PrimitiveWrapperFactory(Short.TYPE, Short.class, typeAdapterBase5);
        TypeAdapterBase typeAdapterBase6 = new TypeAdapterBase(26);
        integerFactory = new PrimitiveWrapperFactory(Integer.TYPE, Integer.class, typeAdapterBase6);
        Class<AtomicInteger> cls3 = AtomicInteger.class;
        TypeAdapterBase typeAdapterBase7 = new TypeAdapterBase(27);
        NullSafeAdapter nullSafeAdapter3 = new NullSafeAdapter(typeAdapterBase7, 2);
        atomicIntegerFactory = new SingleTypeFactory(cls3, nullSafeAdapter3, 0);
        Class<AtomicBoolean> cls4 = AtomicBoolean.class;
        TypeAdapterBase typeAdapterBase8 = new TypeAdapterBase(28);
        NullSafeAdapter nullSafeAdapter4 = new NullSafeAdapter(typeAdapterBase8, 2);
        atomicBooleanFactory = new SingleTypeFactory(cls4, nullSafeAdapter4, 0);
        Class<AtomicIntegerArray> cls5 = AtomicIntegerArray.class;
        TypeAdapterBase typeAdapterBase9 = new TypeAdapterBase(1);
        NullSafeAdapter nullSafeAdapter5 = new NullSafeAdapter(typeAdapterBase9, 2);
        atomicIntegerArrayFactory = new SingleTypeFactory(cls5, nullSafeAdapter5, 0);
        numberAdapter = new TypeAdapterBase(2);
        TypeAdapterBase typeAdapterBase10 = new TypeAdapterBase(5);
        characterFactory = new PrimitiveWrapperFactory(Character.TYPE, Character.class, typeAdapterBase10);
        TypeAdapterBase typeAdapterBase11 = new TypeAdapterBase(6);
        stringAdapter = new TypeAdapterBase(7);
        bigDecimalAdapter = new TypeAdapterBase(8);
        bigIntegerAdapter = new TypeAdapterBase(9);
        stringFactory = new SingleTypeFactory(String.class, typeAdapterBase11, 0);
        Class<StringBuilder> cls6 = StringBuilder.class;
        TypeAdapterBase typeAdapterBase12 = new TypeAdapterBase(10);
        stringBuilderFactory = new SingleTypeFactory(cls6, typeAdapterBase12, 0);
        Class<StringBuffer> cls7 = StringBuffer.class;
        TypeAdapterBase typeAdapterBase13 = new TypeAdapterBase(12);
        stringBufferFactory = new SingleTypeFactory(cls7, typeAdapterBase13, 0);
        Class<URL> cls8 = URL.class;
        TypeAdapterBase typeAdapterBase14 = new TypeAdapterBase(13);
        urlFactory = new SingleTypeFactory(cls8, typeAdapterBase14, 0);
        Class<URI> cls9 = URI.class;
        TypeAdapterBase typeAdapterBase15 = new TypeAdapterBase(14);
        uriFactory = new SingleTypeFactory(cls9, typeAdapterBase15, 0);
        Class<InetAddress> cls10 = InetAddress.class;
        TypeAdapterBase typeAdapterBase16 = new TypeAdapterBase(15);
        // One of two SingleTypeFactory entries given 1 as the last argument, the other being
        // enumFactory; every other SingleTypeFactory here gets 0.
        inetAddressFactory = new SingleTypeFactory(cls10, typeAdapterBase16, 1);
        Class<UUID> cls11 = UUID.class;
        TypeAdapterBase typeAdapterBase17 = new TypeAdapterBase(16);
        uuidFactory = new SingleTypeFactory(cls11, typeAdapterBase17, 0);
        Class<Currency> cls12 = Currency.class;
        TypeAdapterBase typeAdapterBase18 = new TypeAdapterBase(17);
        // Currency is the last of the six types whose adapter goes through NullSafeAdapter with 2.
        // The other SingleTypeFactory entries hand their adapter over unwrapped.
        NullSafeAdapter nullSafeAdapter6 = new NullSafeAdapter(typeAdapterBase18, 2);
        currencyFactory = new SingleTypeFactory(cls12, nullSafeAdapter6, 0);
        TypeAdapterBase typeAdapterBase19 = new TypeAdapterBase(18);
        calendarFactory = new CalendarAdapter(typeAdapterBase19, 1);
        Class<Locale> cls13 = Locale.class;
        TypeAdapterBase typeAdapterBase20 = new TypeAdapterBase(19);
        localeFactory = new SingleTypeFactory(cls13, typeAdapterBase20, 0);
        Class<EnumKind> cls14 = EnumKind.class;
        TypeAdapterBase typeAdapterBase21 = new TypeAdapterBase(20);
        enumFactory = new SingleTypeFactory(cls14, typeAdapterBase21, 1);
        jsonElementFactory = new JsonElementAdapter(3);
    }
}
