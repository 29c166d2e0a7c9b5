/*
 * Turns a held direction button into a stream of move messages over the shared NettyClient.
 * ACTION_DOWN picks the direction once and starts a self-reposting Runnable on the main-thread
 * Handler; ACTION_UP or ACTION_CANCEL removes it. Other code sets isCatching and cameraCode.
 * isCatching is checked on every tick, but cameraCode is read only when a press begins.
 */
package com.calviza.yifenqian.play

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.util.LogUtil
import client.NettyClient
import com.calviza.yifenqian.R
import util.NettyMessages

/**
 * Moves the claw while one of the img_move_up/left/right/down buttons is held: the move is sent
 * on touch and repeated every 200 ms until release. cameraCode 123456 is the front camera and
 * 456789 the side camera, which looks at the machine from its right, so there the buttons turn
 * a quarter: up moves left, down right, left towards the front (DOWN) and right to the back (UP).
 * No move is sent while the claw is dropping (isCatching).
 */
class MoveController : View.OnTouchListener {
    var isCatching: Boolean = false
    var cameraCode: Int = 123456
    private val handler = Handler(Looper.getMainLooper())
    private var repeat: Runnable? = null

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Clears any loop still pending, so a second ACTION_DOWN never leaves two loops
                // sending at once.
                stopRepeat()
                val direction = direction(view.id)
                val task = object : Runnable {
                    override fun run() {
                        if (!isCatching) {
                            NettyClient.getInstance().sendMessage(NettyMessages.moveMessage(direction)) { future ->
                                if (!future.isSuccess) LogUtil.d("move $direction failed")
                            }
                        }
                        // Reposts even while isCatching is true, so the moves resume by themselves
                        // if the drop ends while the button is still held.
                        handler.postDelayed(this, 200)
                    }
                }
                repeat = task
                task.run()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopRepeat()
        }
        // Consuming every event keeps this gesture's UP and CANCEL coming to this listener.
        return true
    }

    private fun stopRepeat() {
        repeat?.let { handler.removeCallbacks(it) }
        repeat = null
    }

    private fun direction(id: Int): String {
        val front = when (id) {
            R.id.img_move_up -> NettyMessages.UP
            R.id.img_move_down -> NettyMessages.DOWN
            R.id.img_move_left -> NettyMessages.LEFT
            else -> NettyMessages.RIGHT
        }
        // Example on the side camera: img_move_up gives UP, which the mapping below turns into
        // LEFT.
        if (cameraCode != 456789) return front
        return when (front) {
            NettyMessages.UP -> NettyMessages.LEFT
            NettyMessages.DOWN -> NettyMessages.RIGHT
            NettyMessages.LEFT -> NettyMessages.DOWN
            else -> NettyMessages.UP
        }
    }
}
