/*
 * Five mutable static int fields, each starting at zero, shared process-wide.
 */
package mellavan.reverse.imagesearch;

public class Constant {
    public static int btnSearch=0;

    public static int btnEdit=0;

    public static int btnsImageSelect=0;

    public static int btnsImageEdit=0;

    public static int flag=0;

}
