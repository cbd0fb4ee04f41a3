/*
 * Sets up an OpenGL surface that redraws only when asked and passes its renderer callbacks to the
 * kernel. Surface creation runs glInit and then starts the activity's thread, a size change passes
 * the pixel size and screen DPI to glResize, and each frame calls glRender and then clears
 * drawing. The kernel and activity are static fields set only by the three-argument constructor,
 * so that constructor must run before any surface is created.
 */
package com.calvotor.hodoklr;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class KandGL1View extends GLSurfaceView {

	private static final boolean DEBUG = true;
	private static String TAG = "KandGL1View";
	private static Kernel ker;
	private static KandActivity act;
	public static boolean drawing = false;
	
	public KandGL1View(Context context, Kernel ker, KandActivity act)
	{
        super(context);
        KandGL1View.ker = ker;
        KandGL1View.act = act;
        init(false, 0, 0);
    }

	public KandGL1View(Context context, boolean translucent, int depth, int stencil)
	{
        super(context);
        init(translucent, depth, stencil);
    }

	private void init(boolean translucent, int depth, int stencil)
	{
        setRenderer(new Renderer());
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

	private static class Renderer implements GLSurfaceView.Renderer
	{
        public void onDrawFrame(GL10 gl)
        {
        	KandGL1View.ker.glRender();
        	KandGL1View.drawing = false;
        }
        
        public void onSurfaceChanged(GL10 gl, int width, int height) 
        {
        	DisplayMetrics metrics = new DisplayMetrics();
        	KandGL1View.act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        	KandGL1View.ker.glResize(width, height, metrics.xdpi, metrics.ydpi);
        }
        
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
        	KandGL1View.ker.glInit();
        	KandGL1View.act.launchThread();
        }
    }
}
