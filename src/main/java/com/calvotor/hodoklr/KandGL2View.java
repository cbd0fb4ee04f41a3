/*
 * Hosts an OpenGL ES 2 surface for the kernel that renders only on request, using a config picked
 * by ConfigChooser. The first size change runs glInit and starts the activity's thread, every size
 * change goes to glResize with the screen DPI, and each frame calls glRender. screenShoot sets a
 * path, and the next drawn frame reads back the framebuffer, writes it as a PNG and clears the
 * request. The kernel, activity, size and init flag are static, so all instances share them.
 */
package com.calvotor.hodoklr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class KandGL2View extends GLSurfaceView
{
	private static Kernel ker;
	private static KandActivity act;
	public static boolean drawing = false;
	/**
	 * Static, so once set it survives a new view or surface, and this class does not run glInit
	 * again.
	 */
	public static boolean isinit = false;
	/**
	 * Where the next drawn frame is saved as a PNG; null when no screenshot is asked for.
	 */
	private static volatile String shotPath = null;
	/**
	 * Last surface size in pixels, set in onSurfaceChanged and used to size the screenshot
	 * read-back.
	 */
	private static int width, height;

	/**
	 * Does not request a render itself, so the shot is taken on the next frame drawn for any
	 * reason; if several paths are set before that frame, only the last one is used.
	 */
	public static void screenShoot(String path) { shotPath = path; }
	public static boolean isInScreenShotting() { return shotPath != null; }
	
    public KandGL2View(Context context, Kernel ker, KandActivity act)
    {
        super(context);
        KandGL2View.ker = ker;
        KandGL2View.act = act;
        Log.d("KERNEL", "KAND searching screen init");
        // Both the client version and the config chooser must be set before setRenderer, because
        // GLSurfaceView rejects them once a renderer exists.
        setEGLContextClientVersion(2);
    	// The chooser queries with its own static attribute list; of these arguments, only the
    	// stencil size enters its comparison.
    	setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 16, 0));
        setRenderer(new MyRenderer());
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
    
    private static class MyRenderer implements GLSurfaceView.Renderer
    {
        public void onDrawFrame(GL10 unused)
    	{
        	KandGL2View.ker.glRender();
        	KandGL2View.drawing = false;
        	if(shotPath != null)
        	{
        		// An ARGB_8888 bitmap holds RGBA bytes, as read; GL rows go bottom to top, so it is flipped
        		ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        		// Reads the whole surface right after glRender and before GLSurfaceView swaps
        		// buffers, so the shot is the frame just drawn; a 1280x720 surface needs
        		// 1280*720*4 = 3,686,400 bytes.
        		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        		shot.copyPixelsFromBuffer(buf);
        		Matrix flip = new Matrix();
        		flip.preScale(1, -1);
        		try
        		{
        			File file = new File(shotPath);
        			// Creates missing folders; a path with no parent makes getParentFile() return
        			// null, and that exception lands in the catch below.
        			file.getParentFile().mkdirs();
        			FileOutputStream out = new FileOutputStream(file);
        			// Copying through the flip matrix makes a new upright bitmap; PNG is lossless,
        			// so the quality of 100 has no effect.
        			Bitmap.createBitmap(shot, 0, 0, width, height, flip, false).compress(Bitmap.CompressFormat.PNG, 100, out);
        			out.close();
        		}
        		catch(Exception e)
        		{
        			// Failures are only logged, and the request is still cleared afterwards, so a
        			// bad path is not retried on every frame.
        			Log.e("KERNEL", "screenshot failed", e);
        		}
        		shotPath = null;
        	}
    	}

    	public void onSurfaceChanged(GL10 unused, int width, int height)
    	{
    		KandGL2View.width = width;
    		KandGL2View.height = height;
    		DisplayMetrics metrics = new DisplayMetrics();
    		KandGL2View.act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		KandGL2View.ker.glResize(width, height, metrics.xdpi, metrics.ydpi);
    		
    		// Initialise only once, on the first surface size
    		if(!isinit)
    		{
    			KandGL2View.ker.glInit();
    			KandGL2View.act.launchThread();
    			isinit = true;
    		}
    	}
    	
    	/**
    	 * Empty: initialisation happens in onSurfaceChanged, after glResize has given the kernel
    	 * the size.
    	 */
    	public void onSurfaceCreated(GL10 unused, EGLConfig config)
    	{
    	}
    }

    /**
     * Picks one EGL config out of all ES 2 configs that match s_configAttribs2 by folding them
     * pairwise through configsBattle, then checks the winner's depth.
     */
    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
    	protected int mRedSize;
    	protected int mGreenSize;
    	protected int mBlueSize;
    	protected int mAlphaSize;
    	protected int mDepthSize;
    	protected int mStencilSize;
		/**
		 * One-element out-array shared by every attribute query; each result must be read before
		 * the next query overwrites it.
		 */
		private int[] mValue;
		
		/**
		 * EGL_OPENGL_ES2_BIT, which EGL10 does not define.
		 */
		private static int EGL_OPENGL_ES2_BIT = 4;
		/**
		 * EGL treats these sizes as minimums, so 565 and 8888 configs also match, all with at least
		 * 16 depth bits. Only ES 2 renderable configs are returned.
		 */
		private static int[] s_configAttribs2 =
		{
			EGL10.EGL_RED_SIZE, 5,
			EGL10.EGL_GREEN_SIZE, 5,
			EGL10.EGL_BLUE_SIZE, 5,
			EGL10.EGL_DEPTH_SIZE, 16,
			EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
			EGL10.EGL_NONE
		};
		
		public ConfigChooser(int r, int g, int b, int a, int depth, int stencil)
		{
			mValue = new int[1];
			mRedSize = r;
			mGreenSize = g;
			mBlueSize = b;
			mAlphaSize = a;
			mDepthSize = depth;
			mStencilSize = stencil;
		}
    	
		/**
		 * Calls eglChooseConfig twice: first with a null array to get the count, then to fill an
		 * array of that size. If nothing matches, it throws IllegalArgumentException. With configs
		 * P, Q and R the result is configsBattle(configsBattle(P, Q), R).
		 */
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{
			int[] num_config = new int[1];
			egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);
			int numConfigs = num_config[0];
			if (numConfigs <= 0)
			{
				throw new IllegalArgumentException("No configs match configSpec");
			}
			Log.d("KERNEL", numConfigs + " configurations trouvees.");
			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config); // Get all matching configurations.
	        EGLConfig bestConfig = configs[0];
	        for (int i = 1; i < numConfigs; i++)
	        {
	        	bestConfig = configsBattle(bestConfig, configs[i], egl, display);
	        }
	        verifConfig(egl, display, bestConfig);
	        printConfig(egl, display, bestConfig);
	        return bestConfig;
		}

    	/**
    	 * Returns whichever of the two configs is preferred; any attribute the driver cannot
    	 * report reads as 0.
    	 */
    	private EGLConfig configsBattle(EGLConfig a, EGLConfig b, EGL10 egl, EGLDisplay display)
		{
			findConfigAttrib(egl, display, a, EGL10.EGL_CONFIG_ID, 0);
			findConfigAttrib(egl, display, b, EGL10.EGL_CONFIG_ID, 0);
			
			int a_r = findConfigAttrib(egl, display, a, EGL10.EGL_RED_SIZE, 0);
        	int a_g = findConfigAttrib(egl, display, a, EGL10.EGL_GREEN_SIZE, 0);
        	int a_b = findConfigAttrib(egl, display, a, EGL10.EGL_BLUE_SIZE, 0);
        	int a_a = findConfigAttrib(egl, display, a, EGL10.EGL_ALPHA_SIZE, 0);
        	int b_r = findConfigAttrib(egl, display, b, EGL10.EGL_RED_SIZE, 0);
        	int b_g = findConfigAttrib(egl, display, b, EGL10.EGL_GREEN_SIZE, 0);
        	int b_b = findConfigAttrib(egl, display, b, EGL10.EGL_BLUE_SIZE, 0);
        	int b_a = findConfigAttrib(egl, display, b, EGL10.EGL_ALPHA_SIZE, 0);

        	// With equal colour sizes, the tie-breaks run in this order: larger depth, then a
        	// stencil equal to mStencilSize (otherwise b wins, even if neither matches), then NV
        	// non-linear depth encoding, then the smaller max swap interval, then fewer samples.
        	// If everything is equal, the final return keeps a.
        	if(a_r == b_r && a_g == b_g && a_b == b_b && a_a == b_a)
        	{
        		int a_d = findConfigAttrib(egl, display, a, EGL10.EGL_DEPTH_SIZE, 0);
        		int b_d = findConfigAttrib(egl, display, b, EGL10.EGL_DEPTH_SIZE, 0);
        		
        		if(a_d != b_d)
        		{
        			if(Math.abs(a_d) > Math.abs(b_d))	return a;
        			else return b;
        		}
        		else
        		{
        			int a_s = findConfigAttrib(egl, display, a, EGL10.EGL_STENCIL_SIZE, 0);
            		int b_s = findConfigAttrib(egl, display, b, EGL10.EGL_STENCIL_SIZE, 0);

            		if(a_s != b_s)
            		{
            			if(a_s == mStencilSize)	return a;
            			else return b;
            		}
            		else
            		{
            			// 0x30E2 EGL_DEPTH_ENCODING_NV
            			int a_znl = findConfigAttrib(egl, display, a, 0x30E2, 0);
                		int b_znl = findConfigAttrib(egl, display, b, 0x30E2, 0);

                		if(a_znl != b_znl)
                		{
                			// 0x30E3 EGL_DEPTH_ENCODING_NONLINEAR_NV
                			if(a_znl == 0x30E3)	return a;
                			else return b;
                		}
                		else
                		{
                			// 0x303C EGL_MAX_SWAP_INTERVAL
                			int a_swap = findConfigAttrib(egl, display, a, 0x303C, 0);
                    		int b_swap = findConfigAttrib(egl, display, b, 0x303C, 0);

                    		if(a_swap != b_swap)
                    		{
                    			if(a_swap < b_swap)	return a;
                    			else return b;
                    		}
                    		else
                    		{
                    			int a_sample = findConfigAttrib(egl, display, a, EGL10.EGL_SAMPLES, 0);
	                    		int b_sample = findConfigAttrib(egl, display, b, EGL10.EGL_SAMPLES, 0);

	                    		if(a_sample != b_sample)
	                    		{
	                    			if(a_sample < b_sample)	return a;
	                    			else return b;
	                    		}
                    		}
                		}
            		}
        		}
        	}
        	else
        	{
        		// When both totals are at most 16 bits, the config with more RGB bits wins (a on a
        		// tie). Otherwise the smaller total wins (a on a tie): 565 (16) against 8888 (32)
        		// keeps 565, and 565 against 5551 keeps 565 (16 RGB bits against 15).
        		int sum_a = a_r + a_g + a_b + a_a;
	        	int sumrgb_a = a_r + a_g + a_b;
	        	int sum_b = b_r + b_g + b_b + b_a;
	        	int sumrgb_b = b_r + b_g + b_b;
	
	        	if((sum_a <= 16) && (sum_b <= 16))
	        	{
	        		if(sumrgb_a < sumrgb_b)
	        		{
	        			return b;
	        		}
	        		else
	        		{
	        			return a;
	        		}
	        	}
	        	else
        		{
	        		if(sum_a > sum_b)
	        		{
	        			return b;
	        		}
	        		else
	        		{
	        			return a;
	        		}
        		}
        	}
			return a;
		}

		/**
		 * Returns defaultValue when eglGetConfigAttrib fails, for example for an extension
		 * attribute the driver does not know.
		 */
		private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue)
		{
			if(egl.eglGetConfigAttrib(display, config, attribute, mValue))
			{
				return mValue[0];
			}
			return defaultValue;
		}
		
		/**
		 * Shows an alert with the depth found when the chosen config has fewer than 16 depth bits;
		 * a depth that cannot be queried reads as 0 and also fails this check.
		 */
		private void verifConfig(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			int depthSize = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			if(depthSize < 16)
			{
				KandGL2View.act.Alert(1, "Error", "Invalid depth size:"+ depthSize, "OK");
				do {} while(true);
			}
		}
		
		@SuppressWarnings("unused")
		private void printConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
		{
			final int configsNumber = configs.length;

			for(int i = 0; i < configsNumber; i++)
			{
				printConfig(egl, display, configs[i]);
			}
		}
		
		private void printConfig(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			final int attributes[] =
			{
					EGL10.EGL_BUFFER_SIZE,
					EGL10.EGL_ALPHA_SIZE,
					EGL10.EGL_BLUE_SIZE,
					EGL10.EGL_GREEN_SIZE,
					EGL10.EGL_RED_SIZE,
					EGL10.EGL_DEPTH_SIZE,
					EGL10.EGL_STENCIL_SIZE,
					EGL10.EGL_CONFIG_CAVEAT,
					EGL10.EGL_CONFIG_ID,
					EGL10.EGL_LEVEL,
					EGL10.EGL_MAX_PBUFFER_HEIGHT,
					EGL10.EGL_MAX_PBUFFER_PIXELS,
					EGL10.EGL_MAX_PBUFFER_WIDTH,
					EGL10.EGL_NATIVE_RENDERABLE,
					EGL10.EGL_NATIVE_VISUAL_ID,
					EGL10.EGL_NATIVE_VISUAL_TYPE,
					0x3030, // EGL_PRESERVED_RESOURCES
					EGL10.EGL_SAMPLES,
					EGL10.EGL_SAMPLE_BUFFERS,
					EGL10.EGL_SURFACE_TYPE,
					EGL10.EGL_TRANSPARENT_TYPE,
					EGL10.EGL_TRANSPARENT_RED_VALUE,
					EGL10.EGL_TRANSPARENT_GREEN_VALUE,
					EGL10.EGL_TRANSPARENT_BLUE_VALUE,
					0x3039, // EGL_BIND_TO_TEXTURE_RGB
					0x303A, // EGL_BIND_TO_TEXTURE_RGBA
					0x303B, // EGL_MIN_SWAP_INTERVAL
					0x303C, // EGL_MAX_SWAP_INTERVAL
					EGL10.EGL_LUMINANCE_SIZE,
					EGL10.EGL_ALPHA_MASK_SIZE,
					EGL10.EGL_COLOR_BUFFER_TYPE,
					EGL10.EGL_RENDERABLE_TYPE,
					0x3042, // EGL_CONFORMANT
					// extensions
					0x30E2, // EGL_DEPTH_ENCODING_NV
					0x30E3, // EGL_DEPTH_ENCODING_NONLINEAR_NV
			};

			final String names[] =
			{
					"EGL_BUFFER_SIZE",
					"EGL_ALPHA_SIZE",
					"EGL_BLUE_SIZE",
					"EGL_GREEN_SIZE",
					"EGL_RED_SIZE",
					"EGL_DEPTH_SIZE",
					"EGL_STENCIL_SIZE",
					"EGL_CONFIG_CAVEAT",
					"EGL_CONFIG_ID",
					"EGL_LEVEL",
					"EGL_MAX_PBUFFER_HEIGHT",
					"EGL_MAX_PBUFFER_PIXELS",
					"EGL_MAX_PBUFFER_WIDTH",
					"EGL_NATIVE_RENDERABLE",
					"EGL_NATIVE_VISUAL_ID",
					"EGL_NATIVE_VISUAL_TYPE",
					"EGL_PRESERVED_RESOURCES",
					"EGL_SAMPLES",
					"EGL_SAMPLE_BUFFERS",
					"EGL_SURFACE_TYPE",
					"EGL_TRANSPARENT_TYPE",
					"EGL_TRANSPARENT_RED_VALUE",
					"EGL_TRANSPARENT_GREEN_VALUE",
					"EGL_TRANSPARENT_BLUE_VALUE",
					"EGL_BIND_TO_TEXTURE_RGB",
					"EGL_BIND_TO_TEXTURE_RGBA",
					"EGL_MIN_SWAP_INTERVAL",
					"EGL_MAX_SWAP_INTERVAL",
					"EGL_LUMINANCE_SIZE",
					"EGL_ALPHA_MASK_SIZE",
					"EGL_COLOR_BUFFER_TYPE",
					"EGL_RENDERABLE_TYPE",
					"EGL_CONFORMANT",
					// extensions
					"EGL_DEPTH_ENCODING_NV",
					"EGL_DEPTH_ENCODING_NONLINEAR_NV",
			};

			final int[] value = new int[1];
			// names[i] labels attributes[i], so the two arrays must keep the same length and
			// order.
			for (int i = 0; i < attributes.length; i++)
			{
				final int attribute = attributes[i];
				final String name = names[i];
				if (!egl.eglGetConfigAttrib(display, config, attribute, value))
				{
					// Drain the EGL error queue
					while (egl.eglGetError() != EGL10.EGL_SUCCESS) {};
				}
			}
		}
    };
}
