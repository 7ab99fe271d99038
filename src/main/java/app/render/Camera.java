package app.render;

import app.input.CameraController;
import app.math.Vec3;

public final class Camera
{
/** Renderer instance */
public final ImageRenderer renderer;

/** Camera position */
public final Vec3 position;

/** Target position, limited by maxHeight */
public final Vec3 targetPosition;

public final Vec3 moveDirection;

public final Vec3 moveOffset;

public boolean initialized;

public final Vec3 moveSpeed;

public double scale;
public final float density;

public float yaw, pitch;
public float targetYaw;
public float targetPitch;
public float minPitch, maxPitch;

public final CameraController touchHandler;

/** Upper limit for the target distance, NaN when unlimited */
public float maxHeight;

/** Two-finger drags pan like one finger instead of twisting */
public boolean dragMode=false;


public Camera
(
 ImageRenderer r,
 final float density
)
{
   renderer=r;
   position=new Vec3();
   targetPosition=new Vec3();
   moveDirection=new Vec3();
   moveOffset=new Vec3();
   initialized=false;
   moveSpeed=new Vec3(0);
   scale=1.0D;
   this.density=density;
   minPitch=-90.0F;
   maxPitch=90.0F;
   touchHandler=new CameraController(this);

   maxHeight=Float.NaN;

   // NaN marks position and target as unset, so onDrawFrame skips its minimum-distance clamp until
   // a real position is set. maxHeight is still NaN here, so nothing is clamped.
   setPosition(Double.NaN,Double.NaN,Double.NaN);
   initialized=true;
}


public final void setPosition
(
 final double x, final double y, final double z
)
{
   position.x=targetPosition.x=x;
   position.y=targetPosition.y=y;
   position.z=targetPosition.z=z;

   // Only targetPosition.z is clamped. Position keeps the requested z, so it can lie beyond
   // maxHeight while the target cannot.
   if(!Float.isNaN(maxHeight) && targetPosition.z>maxHeight)
      targetPosition.z=maxHeight;
}

}
