/*
 * Groups integer Android resource ids as public static fields that callers read through the class
 * name; the fields are not final, so each value holds only until some code assigns a new one.
 */
package app.resources;

// Android resource ids, each field named after its hexadecimal value.
public abstract class ResourceIds {
    /**
     * Because the class is abstract, this empty constructor runs only when a subclass is
     * constructed.
     */
    public ResourceIds() {
    }

    /**
     * The fields are listed in ascending order of value, from 2131820783 here to 2131822027 in the
     * last field.
     */
    public static int resourceId7f1100ef = 2131820783;
    public static int resourceId7f1100f1 = 2131820785;
    public static int resourceId7f11016d = 2131820909;
    public static int resourceId7f11016f = 2131820911;
    public static int resourceId7f1101a1 = 2131820961;
    public static int resourceId7f1102ca = 2131821258;
    public static int resourceId7f1102d0 = 2131821264;
    public static int resourceId7f11044c = 2131821644;
    public static int resourceId7f110469 = 2131821673;
    public static int resourceId7f11047d = 2131821693;
    public static int resourceId7f110482 = 2131821698;
    public static int resourceId7f11050c = 2131821836;
    public static int resourceId7f11050d = 2131821837;
    public static int resourceId7f110572 = 2131821938;
    public static int resourceId7f1105c1 = 2131822017;
    public static int resourceId7f1105c4 = 2131822020;
    public static int resourceId7f1105cb = 2131822027;
}
