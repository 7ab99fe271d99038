/*
 * Shows a decoded image as a textured mesh with OpenGL ES 2.0, viewed through a Camera whose
 * distance, pitch and yaw drive the projection and model-view matrices. onSurfaceCreated builds
 * the shader registry and a new Camera, then loads any pending file; loadImage decodes it within
 * the texture size limit and uploadBitmap replaces the mesh and its single texture.
 * onSurfaceChanged fixes the viewport and aspect factors, and onDrawFrame resets the shared
 * MatrixStack stacks, rebuilds the matrices, selects a shader and draws the mesh. Nothing is drawn
 * until onSurfaceCreated has set programs and camera. GL errors are logged, and load failures are
 * shown as dialogs posted to the main looper.
 */
package app.render;

import app.common.ActivityActionConsumer;
import app.common.DeferredActionRunnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.minetix.mediabrowser.R;

import java.io.File;
import java.util.Collection;
import java.util.function.Consumer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.ui.MessageDialogTask;

import app.files.BitmapLoader;
import app.files.ByteSource;

import app.matrix.MatrixStack;
import app.matrix.MatrixType;
import app.mesh.MeshBuffer;
import app.shader.ShaderProgram;
import app.shader.ShaderRegistry;

public final class ImageRenderer implements GLSurfaceView.Renderer
{
/**
 * Switches the field of view from 120 to 150 degrees and drops the distance translation in
 * onDrawFrame.
 */
public boolean wideAngle=false;

public final Context context;
public final Runnable redraw;
public final Consumer tapListener;

/**
 * Set by onSurfaceChanged: the shorter viewport side is 1 and the longer is the side ratio. They
 * scale the frustum extents.
 */
public float aspectX, aspectY;
public Camera camera;
public ShaderRegistry programs;
public MeshBuffer mesh;
public ByteSource imageSource;

/**
 * Set by onSurfaceCreated and never cleared here. loadImage only touches GL once it is set.
 */
public boolean surfaceReady=false;
public File pendingFile=null;

/** When set together with modelMatrix, the model is rotated by orientation and modelMatrix
 * instead of the pitch rotation */
public boolean modelRotated=false;

/** Media orientation in degrees, applied around the Z axis. */
public int orientation=0;

/** Optional model matrix, which, if modelRotated is set, will be used instead of the pitch rotation */
public float[] modelMatrix=null;


public ImageRenderer
(
 Context context,
 DeferredActionRunnable redraw,
 ActivityActionConsumer tapListener
)
{
   this.context=context;
   this.redraw=redraw;
   this.tapListener=tapListener;
}


/**
 * glGetError returns one flag per call, so each check reports at most one error. The caller is
 * taken from stack index 3, or left empty for shorter traces.
 */
public static void checkGlError()
   {
    int error=GLES20.glGetError();
    if (error!=GLES20.GL_NO_ERROR)
       {
        StackTraceElement[] trace=Thread.currentThread().getStackTrace();
        String caller=(trace.length>3?(trace[3].getFileName()+" ("+trace[3].getLineNumber()+")"):"");
        Log.e("mediaBrowser","OpenGL error"+(" at "+caller)+":"+GLU.gluErrorString(error)+" ("+error+")");
       }
    }


/**
 * The old mesh is released first, so a null bitmap leaves no mesh. Grid counts scale with the
 * angular span: 360 by 180 degrees gives 128 by 32, 90 by 45 gives 32 by 8, and spans under 2.8125
 * horizontally keep the minimum of 1.
 */
public final void uploadBitmap(final Bitmap bitmap, final RectF angles)
{
   if(mesh!=null)
      {
       mesh.release();
       mesh=null;
      }

   if(bitmap!=null)
      {
       int latCount=(int)Math.max(1.0F,128.0F*(angles.right-angles.left)/360.0F);
       int lonCount=(int)Math.max(1.0F,32.0F*(angles.bottom-angles.top)/180.0F);

       // Pitch limits follow the image's vertical span.
       if(camera!=null)
         {
          camera.minPitch=angles.top;
          camera.maxPitch=angles.bottom;
         }

       mesh=new MeshBuffer(angles,latCount,lonCount);

       // Any textures the new MeshBuffer holds are deleted, so the mesh ends with exactly the one
       // created below.
       if(mesh.textures!=null)
          for(int texture : mesh.textures)
             if(texture>=0)
                GLES20.glDeleteTextures(1,new int[]{texture},0);

       mesh.textures=null;

       int[] textures=new int[1];
       GLES20.glGenTextures(1,textures,0);

       GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
       GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[0]);

       GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
       GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
       GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
       GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);

       // Only level 0 is uploaded; the GL_LINEAR min filter needs no mipmaps, so the texture is
       // complete.
       GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,bitmap,0);

       GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
       mesh.textures=new int[]{textures[0]};
       checkGlError();
      }
}


public final void loadImage
(
 final File file
)
{
   // Without a surface there is no GL context. Only the latest file is kept and is loaded from
   // onSurfaceCreated, also when a recreated surface needs it again.
   pendingFile=file;
   if(surfaceReady)
      try
         {
          int[] maxSize=new int[1];
          // The GL limit bounds both sides, so the decoded bitmap fits in one texture.
          GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);

          Pair result=BitmapLoader.load(file, maxSize[0], maxSize[0]);

          // first holds the angle rectangle and second the bitmap. A null result shows the error
          // dialog without exception text.
          if(result!=null)
              uploadBitmap((Bitmap)result.second, (RectF)result.first);
          else
             {
              String errorString=context.getString(R.string.error_loading_image);
              String title=context.getString(R.string.error);
              new Handler(Looper.getMainLooper()).post(new MessageDialogTask(context,title,errorString));
             }
         }
      catch(final Throwable e)
         {
          Log.e("mediaBrowser","Error loading image",e);
          String errorString=context.getString(R.string.error_loading_image)+":\n"+e.getMessage();
          String title=context.getString(R.string.error);
          new Handler(Looper.getMainLooper()).post(new MessageDialogTask(context,title,errorString));
         }
}


/** Called by Android SDK when a frame is to be rendered. */
@Override
public final void onDrawFrame
(
 final GL10 gl
)
{
   // programs and camera stay null until onSurfaceCreated.
   if(programs==null)
      return;

   checkGlError();

   // Each stack is reset and its version bumped, so shaders see changed matrices every frame.
   for(final MatrixStack stack : (Collection<MatrixStack>)MatrixStack.stacks.values())
      {
       Matrix.setIdentityM(stack.matrix,0);
       stack.version++;
      }

   programs.current=null;
   GLES20.glUseProgram(0);
   GLES20.glClearColor(0f,0f,0f,1f);

   GLES20.glEnable(GLES20.GL_CULL_FACE);
   GLES20.glEnable(GLES20.GL_DEPTH_TEST);
   GLES20.glEnable(GLES20.GL_BLEND);
   GLES20.glEnable(GLES20.GL_POLYGON_OFFSET_FILL);

   GLES20.glDepthFunc(GLES20.GL_LEQUAL);
   GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
   ImageRenderer.checkGlError();
   GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
   // Culling ends disabled for the draw, so both faces of the mesh render.
   GLES20.glDisable(GLES20.GL_CULL_FACE);
   GLES20.glCullFace(GLES20.GL_FRONT);

   // Runs once, for unit 0.
   for(int i=0;i>=0;i--)
      {
       GLES20.glActiveTexture(GLES20.GL_TEXTURE0+i);
       GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
      }

   // Keeps the camera distance at least 20, within maxHeight
   if(!Double.isNaN(camera.targetPosition.z) && camera.position.z<20.0D)
     {
      // For example, a position.z of 10 with maxHeight 15 ends at 15.
      camera.position.z=20.0D;
      if(!Float.isNaN(camera.maxHeight) && camera.position.z>camera.maxHeight)
         camera.position.z=camera.maxHeight;

      camera.targetPosition.z=20.0D;
      if(!Float.isNaN(camera.maxHeight) && camera.targetPosition.z>camera.maxHeight)
         camera.targetPosition.z=camera.maxHeight;
     }

   // Scale is 1 at the initial distance of 500.
   camera.scale=camera.position.z/500.0D;
   // Half-angle in degrees is fov/2 × z/1000. At z=500 with fov 120 that is 30° (t≈0.577); at
   // maxHeight 1000 it reaches the full 60°.
   float fov=wideAngle?150.0F:120.0F,
         t=(float)Math.tan(fov*camera.position.z*Math.PI/360000.0),
         zNear=(float)camera.position.z*0.1F*0.8F,
         minFar=(float)camera.position.z*0.1F,
         zFar=(float)camera.position.z*100.0F;

   // Only negative distances reach this: z=-10 gives zFar -1000 below minFar -1, so zFar becomes
   // 0.
   if(zFar<minFar)
      zFar=minFar+1.0F;

   // Frustum half-extents at the near plane are these times zNear. At z=500, fov 120 and a 2:1
   // viewport, t=0.577, right=1.155, top=0.577 and zNear=40.
   float right=t*aspectX,top=t*aspectY;

   // If no projection stack exists, the current stack is used unchanged.
   MatrixStack selected=(MatrixStack)MatrixStack.stacks.get(MatrixType.PROJECTION);
   if(selected!=null)
      MatrixStack.current=selected;

   Matrix.setIdentityM(MatrixStack.current.matrix,0);
   MatrixStack.current.version++;
   Matrix.frustumM(MatrixStack.current.matrix,0,-right*zNear,right*zNear,
                        -top*zNear,top*zNear,
                        zNear,zFar);
   MatrixStack.current.version++;

   selected=(MatrixStack)MatrixStack.stacks.get(MatrixType.MODELVIEW);
   if(selected!=null)
      MatrixStack.current=selected;

   Matrix.setIdentityM(MatrixStack.current.matrix,0);
   MatrixStack.current.version++;

   if(!wideAngle)
     {
      // In wide-angle mode the eye stays at the origin, and distance only widens the field of
      // view.
      Matrix.translateM(MatrixStack.current.matrix,0,0.0F,0.0F,(float)-camera.position.z);
      MatrixStack.current.version++;
     }

   double angle, axisX, axisY;

   // The loop forms modelView times modelMatrix in column-major order, so modelMatrix acts on
   // vertices before the orientation rotation. A half turn about Y follows.
   if(modelRotated && modelMatrix!=null)
     {
      MatrixStack.rotate(orientation,0.0D,0.0D,1.0D);

      // Multiplies the model-view matrix by modelMatrix
      MatrixStack ms=MatrixStack.current;
      float[] left=modelMatrix, modelView=ms.matrix, result=new float[16];
      for(int r=0;r<4;++r)
         for(int col=0;col<4;++col)
            for(int k=0;k<4;++k)
               result[col*4+r]+=left[col*4+k]*modelView[k*4+r];

      System.arraycopy(result,0,ms.matrix,0,16);

      angle=180.0D;
      axisX=0.0D;
      axisY=1.0D;
     }
   else
     {
      // At pitch 0 this is a 90-degree turn about X.
      angle=90.0F+camera.pitch;
      axisX=1.0D;
      axisY=0.0D;
     }

   MatrixStack.rotate(angle,axisX,axisY,0.0D);
   // At yaw 0 this is a 90-degree turn about negative Z.
   MatrixStack.rotate(90.0F-camera.yaw,0.0D,0.0D,-1.0D);

   float[] inv=new float[16];
   // The normal matrix is the inverse transpose of the model-view, stored in the NORMAL stack.
   Matrix.invertM(inv,0,MatrixStack.getMatrix(MatrixType.MODELVIEW),0);
   Matrix.transposeM(MatrixStack.getMatrix(MatrixType.NORMAL),0,inv,0);

   // The mesh field is read once, so every use below sees the same mesh.
   final MeshBuffer buffer=mesh;
   boolean shaderReady=false;

   // Drawing needs an unmarked mesh with nonzero vertex and index buffer ids.
   if(buffer!=null && !buffer.ready && buffer.vertexBuffer!=0 && buffer.indexBuffer!=0)
     {
      ShaderProgram shader = null;

      if (programs!=null)
        {
         final String key=buffer.programKey;

         // A null key with no current program gives no shader. A null key otherwise clears the
         // current program, and any other key is looked up in the registry and bound if found.
         if(key!=null || programs.current!=null)
           {
            // A current program is kept when the mesh asks for the "default" one
            if(programs.current==null || key==null || !key.equals("default"))
              {
               if(key!=null)
                 {
                  shader=(ShaderProgram)programs.shaders.get(key);
                  programs.current=shader;
                  if(shader!=null)
                     GLES20.glUseProgram(shader.programId);
                 }
               else
                  programs.current=null;
              }

            shader=programs.current;
           }
        }

      if(shader!=null)
        {
         // Each uniform location is synced with its matrix stack, and the returned version is
         // stored on the shader.
         shader.projVersion=ShaderProgram.syncMatrix(shader.projLoc,shader.projVersion,MatrixType.PROJECTION);
         shader.mvVersion=ShaderProgram.syncMatrix(shader.mvLoc,shader.mvVersion,MatrixType.MODELVIEW);
         shader.normalVersion=ShaderProgram.syncMatrix(shader.normalLoc,shader.normalVersion,MatrixType.NORMAL);
         shader.versions[0]=ShaderProgram.syncMatrix(shader.texLocs[0],shader.versions[0],MatrixType.values()[3]);
         float opacity=1.0f;

         if(shader.programId!=0)
           {
            // Shaders without an opacity uniform get -1 and are skipped.
            final int opacityLoc=GLES20.glGetUniformLocation(shader.programId,"opacity");
            if(opacityLoc>=0)
               GLES20.glUniform1f(opacityLoc,opacity);
           }

         // Runs once, binding the mesh's first texture, or 0, to unit 0, the unit made active
         // earlier in this frame.
         if(buffer.textures!=null)
            for(int i=0;i>=0;--i)
               GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,i<buffer.textures.length?buffer.textures[i]:0);

         GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,buffer.vertexBuffer);
         GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,buffer.indexBuffer);

         // Positions and normals use three floats in slots 0 and 1, texture coordinates two floats
         // in slot 4.
         buffer.bindAttribute(shader.positionAttr,0,3);
         buffer.bindAttribute(shader.normalAttr,1,3);
         buffer.bindAttribute(shader.texAttribs[0],4,2);

         GLES20.glPolygonOffset(0.0f,0.0f);
         shaderReady=true;
        }
     }


   if(shaderReady)
     {
      GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP,buffer.indexCount,GLES20.GL_UNSIGNED_SHORT,0);
      GLES20.glPolygonOffset(0.0f,0.0f);
      ShaderProgram shader=null;

      // Attributes are disabled on the shader named by the key. With a null key the lookup is by
      // null.
      if(programs!=null)
         shader=(ShaderProgram)programs.shaders.get(buffer.programKey);

      if(shader!=null)
        {
         if(shader.positionAttr!=-1)
            GLES20.glDisableVertexAttribArray(shader.positionAttr);

         if(shader.texAttribs[0]!=-1)
            GLES20.glDisableVertexAttribArray(shader.texAttribs[0]);

         if(shader.normalAttr!=-1)
            GLES20.glDisableVertexAttribArray(shader.normalAttr);
        }

      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,0);
     }

   // glFinish blocks until all commands have completed.
   GLES20.glFinish();
   GLES20.glFlush();
   ImageRenderer.checkGlError();

}


/** Called by Android SDK when GL surface dimensions changed. */
@Override
public final void onSurfaceChanged
(
 final GL10 gl,
 final int width, final int height
)
{
   // The drawn area is capped at 4:1 and centred. 1000 by 200 gives 800 by 200 at offset 100, so
   // aspectX is 4 and aspectY is 1.
   int areaWidth=Math.min(width,height*4);
   int areaHeight=Math.min(height,areaWidth*4);
   int offsetX=(width-areaWidth)>>1, offsetY=(height-areaHeight)>>1;

   // Sizes of 0 or 1 leave viewport and aspect unchanged.
   if(areaWidth>1 && areaHeight>1)
     {
      aspectY=1f;

      if(areaWidth>areaHeight)
         aspectX=(float)areaWidth/areaHeight;
      else
         aspectX=1f;

      if(areaWidth<areaHeight)
         aspectY=(float)areaHeight/areaWidth;

      GLES20.glViewport(offsetX,offsetY,areaWidth,areaHeight);
     }

   redraw.run();
   checkGlError();
}


/** Called by Android SDK when GL surface is created or recreated. */
@Override
public final void onSurfaceCreated
(
 final GL10 gl,
 final EGLConfig config
)
{
   // Registry and camera are rebuilt on every surface creation, dropping earlier camera state.
   surfaceReady=true;
   programs=new ShaderRegistry(context);
   camera=new Camera(this,context.getResources().getDisplayMetrics().densityDpi);
   // maxHeight is set before setPosition, so the target z of 500 is checked against 1000.
   camera.maxHeight=1000.0F;
   camera.setPosition(0.0D,0.0D,500.0D);
   camera.yaw=0.0F;

   camera.pitch=0.0F;

   // These clamps use the new camera's -90 to 90 limits.
   if(camera.pitch<camera.minPitch)
      camera.pitch=camera.minPitch;

   if(camera.pitch>camera.maxPitch)
      camera.pitch=camera.maxPitch;

   camera.targetYaw=0.0F;
   camera.targetPitch=0.0F;

   if(camera.targetPitch<camera.minPitch)
      camera.targetPitch=camera.minPitch;

   if(camera.targetPitch>camera.maxPitch)
      camera.targetPitch=camera.maxPitch;

   // The mesh's pitch limits are applied later, when loadImage below runs uploadBitmap.
   camera.minPitch=-90.0F;
   camera.maxPitch=90.0F;
   camera.touchHandler.tapListener=tapListener;

   // pendingFile is never cleared, so a recreated surface reloads the last image.
   if(pendingFile!=null)
      loadImage(pendingFile);

   checkGlError();
}
}
