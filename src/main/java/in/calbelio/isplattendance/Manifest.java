/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package in.calbelio.isplattendance;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "in.calbelio.isplattendance.permission.C2D_MESSAGE";
  }
}
