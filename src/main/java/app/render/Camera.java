package app.render;

import app.input.CameraController;
import app.math.Vec3;

public final class Camera
{
/** Renderer instance */
public final ImageRenderer renderer;

/** Camera position */
public final Vec3 position;

/** Target position, limited by maxDistance */
public final Vec3 target;

public final Vec3 anchor;

public final Vec3 offset;

public boolean initialized;

public final Vec3 rotation;

public double scale;
public final float density;

public float yaw, pitch;
public float dragYaw;
public float dragPitch;
public float minPitch, maxPitch;

public final CameraController touchHandler;

/** Upper limit for the target distance, NaN when unlimited */
public float maxDistance;


public Camera
(
 ImageRenderer r,
 final float density
)
{
   renderer=r;
   position=new Vec3();
   target=new Vec3();
   anchor=new Vec3();
   offset=new Vec3();
   initialized=false;
   rotation=new Vec3(0);
   scale=1.0D;
   this.density=density;
   minPitch=-90.0F;
   maxPitch=90.0F;
   touchHandler=new CameraController(this);

   maxDistance=Float.NaN;

   // NaN marks position and target as unset, so onDrawFrame skips its minimum-distance clamp until
   // a real position is set. maxDistance is still NaN here, so nothing is clamped.
   setPosition(Double.NaN,Double.NaN,Double.NaN);
   initialized=true;
}


public final void setPosition
(
 final double x, final double y, final double z
)
{
   position.x=target.x=x;
   position.y=target.y=y;
   position.z=target.z=z;

   // Only target.z is clamped. Position keeps the requested z, so it can lie beyond maxDistance
   // while target cannot.
   if(!Float.isNaN(maxDistance) && target.z>maxDistance)
      target.z=maxDistance;
}

}
