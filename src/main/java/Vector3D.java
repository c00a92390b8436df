// Einfacher 3D-Vektor für Positionen, Ecken und Mauskoordinaten der Skizze.
public class Vector3D
{
  public float x;
  public float y;
  public float z;

  public void setXYZ( float x, float y, float z )
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * Leaves z unchanged, so a 2D update keeps any depth already set.
   */
  public void setXY( float x, float y )
  {
    this.x = x;
    this.y = y;
  }

  public void add( Vector3D v )
  {
    setXYZ( x + v.x, y + v.y, z + v.z );
  }

  public void sub( Vector3D v )
  {
    setXYZ( x - v.x, y - v.y, z - v.z );
  }

  public void mult( float f )
  {
    setXYZ( x * f, y * f, z * f );
  }

  /**
   * Returns a new, separate vector, so later add, sub or mult on either one leaves the other
   * unchanged.
   */
  public Vector3D copy()
  {
    Vector3D v = new Vector3D();
    v.setXYZ( x, y, z );
    return v;
  }
}
