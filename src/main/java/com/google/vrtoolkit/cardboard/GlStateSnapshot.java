package com.google.vrtoolkit.cardboard;

import static android.opengl.GLES20.*;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/** Class that stores and retrieves OpenGL ES states to restore them later. */
final class GlStateSnapshot {

  /**
   * Represents the OpenGL ES attributes for a specific attribute index.
   */
  final class AttributeState {
    private IntBuffer enabledBuffer;
    private int index;
    private GlStateSnapshot owner;

    /**
     * Creates an attribute state for the given index.
     *
     * @param index Index of the attribute to store states for.
     */
    AttributeState(int index) {
      enabledBuffer = IntBuffer.allocate(1);
      this.index = index;
    }

    /** Saves the OpenGl state of this attribute. */
    final void saveState() {
      // Writes one int into enabledBuffer, replacing the value from any earlier save.
      glGetVertexAttribiv(this.index, GL_VERTEX_ATTRIB_ARRAY_ENABLED, enabledBuffer);
    }

    /** Sets the currently valid OpenGL attribute index to this attributes saved state. */
    final void restoreState() {
      // Any nonzero query result counts as enabled.
      if (enabledBuffer.array()[0] == 0) {
        glDisableVertexAttribArray(this.index);
      } else {
        glEnableVertexAttribArray(this.index);
      }
    }
  }

  /**
   * Heap buffers with backing arrays; restoreState reads the saved values through array(). Until
   * saveState runs they hold zeros, so a restore sets program 0, an empty viewport and scissor
   * box, a zero clear colour and all three capabilities disabled.
   */
  private IntBuffer viewport = IntBuffer.allocate(4);
  private IntBuffer boundTexture = IntBuffer.allocate(1);
  private IntBuffer activeTexture = IntBuffer.allocate(1);
  private IntBuffer scissorBox = IntBuffer.allocate(4);
  private IntBuffer program = IntBuffer.allocate(1);
  private IntBuffer arrayBuffer = IntBuffer.allocate(1);
  private IntBuffer elementBuffer = IntBuffer.allocate(1);
  private FloatBuffer clearColor = FloatBuffer.allocate(4);
  private boolean cullFaceEnabled;
  private boolean scissorTestEnabled;
  private boolean depthTestEnabled;
  private ArrayList<AttributeState> attributes = new ArrayList<AttributeState>();

  /**
   * Adds an attribute with the provided index to the list of attributes that are being stored.
   *
   * @param index Index of the attribute to store the state for.
   */
  final void addAttribute(int index) {
    // An attribute added after saveState restores as disabled, because its buffer still holds
    // zero.
    attributes.add(new AttributeState(index));
  }

  /** Clears the list of stored attributes. */
  final void clearAttributes() {
    // Drops the saved attribute states only; it changes no OpenGL state.
    attributes.clear();
  }

  /** Saves the current state of OpenGL into this stored state. */
  final void saveState() {
    // Queries the current context, so call this on the thread where it is current; the same holds
    // for restoreState.
    glGetIntegerv(GL_VIEWPORT, viewport);
    cullFaceEnabled = glIsEnabled(GL_CULL_FACE);
    scissorTestEnabled = glIsEnabled(GL_SCISSOR_TEST);
    depthTestEnabled = glIsEnabled(GL_DEPTH_TEST);
    glGetFloatv(GL_COLOR_CLEAR_VALUE, clearColor);
    glGetIntegerv(GL_CURRENT_PROGRAM, program);
    glGetIntegerv(GL_SCISSOR_BOX, scissorBox);
    glGetIntegerv(GL_ACTIVE_TEXTURE, activeTexture);
    glGetIntegerv(GL_TEXTURE_BINDING_2D, boundTexture);
    glGetIntegerv(GL_ARRAY_BUFFER_BINDING, arrayBuffer);
    glGetIntegerv(GL_ELEMENT_ARRAY_BUFFER_BINDING, elementBuffer);
    for (AttributeState attribute : attributes) {
      attribute.saveState();
    }
  }

  /** Sets the OpenGL state to the one of this saved state. */
  final void restoreState() {
    for (AttributeState attribute : attributes) {
      attribute.restoreState();
    }
    glBindBuffer(GL_ARRAY_BUFFER, arrayBuffer.array()[0]);
    glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, elementBuffer.array()[0]);
    glBindTexture(GL_TEXTURE_2D, boundTexture.array()[0]);
    glActiveTexture(activeTexture.array()[0]);
    glScissor(scissorBox.array()[0], scissorBox.array()[1], scissorBox.array()[2],
        scissorBox.array()[3]);
    glUseProgram(program.array()[0]);
    glClearColor(clearColor.array()[0], clearColor.array()[1], clearColor.array()[2],
        clearColor.array()[3]);

    if (cullFaceEnabled) {
      glEnable(GL_CULL_FACE);
    } else {
      glDisable(GL_CULL_FACE);
    }
    if (scissorTestEnabled) {
      glEnable(GL_SCISSOR_TEST);
    } else {
      glDisable(GL_SCISSOR_TEST);
    }
    if (depthTestEnabled) {
      glEnable(GL_DEPTH_TEST);
    } else {
      glDisable(GL_DEPTH_TEST);
    }
    glViewport(viewport.array()[0], viewport.array()[1], viewport.array()[2],
        viewport.array()[3]);
  }
}
