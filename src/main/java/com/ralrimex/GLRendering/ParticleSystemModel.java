/*
 * Simulates 75 particles in the plane that start spread evenly over the unit disc and move under
 * damping, random jitter, and either a pull towards the origin or, in spin mode, a swirl around a
 * settable gravity centre. Each animate call steps every particle, then recomputes the mean speed,
 * which scales the damping and pulling on the next call. Per-step temporary vectors come from a
 * scoped stack allocator that is opened and closed around each particle update.
 */
package com.ralrimex.GLRendering;

import com.ralrimex.VectorMath.Vector2;
import com.ralrimex.VectorMath.Vector4;
import com.ralrimex.VectorMath.VectorStackAllocator;
import com.ralrimex.utils.Utils;

public class ParticleSystemModel {

    final static int PARTICLE_COUNT = 75;
    /**
     * Mutable per-particle state; getParticle hands out these objects directly, so callers see and
     * can change the live simulation.
     */
    class Particle {
        Vector2 pos;Vector2 velocity;float size;float startSize;
        Vector4 colour;Vector4 startColour;
    }
    /**
     * Mean velocity length from the last animate call; it starts at 0, so the first step applies
     * no damping or pull.
     */
    private float _averageSpeed;
    private Vector2 _gravityCentre = Vector2.Zero();
    private boolean _spinMode;

    private final float PARTICLE_SIZE_MIN = 0.05f;
    private final float PARTICLE_SIZE_MAX = 0.5f;
    private final float PARTICLE_CENTRE_ACCELERATION = 0.8f;
    private final float PARTICLE_RANDOM_ACCELERATION = 0.2f;
    private final float PARTICLE_RANDOM_ACCELERATION_DAILY = 0.4f;

    private final float PARTICLE_VELOCITY = 0.2f;
    private final float PARTICLE_DAMPENING = 0.4f;

    private final float PARTICLE_WARP_ACCELERATION = 2.0f;
    private final float PARTICLE_CENTRE_ACCELERATION_WARP = 2.0f;
    private final float PARTICLE_DAMPENING_WARP = 1.0f;
    private final float PARTICLE_RANDOM_ACCELERATION_WARP = 10.0f;

    private VectorStackAllocator<Vector2> _vector2Stack = new VectorStackAllocator<>(128, 16, Vector2.class);
    private Particle[] _particles = new Particle[PARTICLE_COUNT];
    public ParticleSystemModel() {

        for (int i = 0; i < PARTICLE_COUNT; i++) {
            Particle particle = new Particle();

            //uniform distribution on disc
            float r = Utils.RandomFloat(0, 1);
            float theta = Utils.RandomFloat(0, (float)Math.PI * 2);
            // The square root of a uniform radius makes points evenly dense over the unit disc;
            // e.g. r = 0.25 puts the particle at distance 0.5.
            particle.pos = new Vector2((float) (Math.sqrt(r) * Math.sin(theta)), (float) (Math.sqrt(r) * Math.cos(theta)));
            particle.size = Utils.RandomFloat(PARTICLE_SIZE_MIN, PARTICLE_SIZE_MAX);
            // Drawing again below a random upper bound skews sizes towards the minimum: a first
            // draw of 0.3 limits the size to between 0.05 and 0.3.
            particle.size = Utils.RandomFloat(PARTICLE_SIZE_MIN, particle.size);
            particle.startSize = particle.size;
            particle.velocity = new Vector2(Utils.RandomFloat(-PARTICLE_VELOCITY, PARTICLE_VELOCITY), Utils.RandomFloat(-PARTICLE_VELOCITY, PARTICLE_VELOCITY));
            _particles[i] = particle;
        }
    }

    public void animate(float dt) {
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            animateParticle(_particles[i], dt);
        }
        updateAverageParticleSpeed();
    }

    public void setGravityCentre(Vector2 centre) {
        _gravityCentre = centre;
    }

    public Particle getParticle(int i) {
        return _particles[i];
    }

    public void setSpinMode(boolean isSpinMode) {
        _spinMode = isSpinMode;
    }

    public void swapNewParticle() {
        // The literal 74 is PARTICLE_COUNT - 1; the chosen particle is swapped into the last slot.
        int index = Utils.RandomInt(0, 74);
        Particle temp = _particles[74];
        _particles[74] = _particles[index];
        _particles[index] = temp;
    }

    private void updateAverageParticleSpeed() {
        float tmpSpeedCount = 0.0f;
        for (int j = 0; j < PARTICLE_COUNT; j++) {
            Particle particle = _particles[j];
            tmpSpeedCount += particle.velocity.Length();
        }
        _averageSpeed = tmpSpeedCount / PARTICLE_COUNT;
    }

    public void animateParticle(Particle particle, float deltaTime)
    {
        // Vectors taken from _vector2Stack below are valid only until endScope at the end of this
        // method.
        _vector2Stack.beginScope();

        // Position advances with the velocity from before this step's forces.
        particle.pos.Add(particle.velocity.times(deltaTime, _vector2Stack));

        // Both branches damp by velocity times min(1, k * dt * average speed), so damping can
        // cancel the velocity but never reverse it; the other branch pulls towards the origin, not
        // _gravityCentre.
        if (_spinMode) {
            //dampening
            particle.velocity.Subtract(particle.velocity.times(Math.min(1.0f, PARTICLE_DAMPENING_WARP * deltaTime * _averageSpeed), _vector2Stack));

            Vector2 posFromGravityCentre = particle.pos.minus(_gravityCentre);

            Vector2 npos;

            // Near the centre the direction stays zero, so an almost zero-length vector is not
            // normalised.
            if (posFromGravityCentre.Length() > 0.01) {
                npos = posFromGravityCentre.Normalised(_vector2Stack);
            }
            else {
                npos = Vector2.Zero(_vector2Stack);
            }

            // Forces scale with inverse distance, capped at 10 within 0.1 of the centre; at
            // distance 2 the factor is 0.5.
            float falloff = 1.0f / Math.max(0.1f, posFromGravityCentre.Length());
            // (Y, -X) is the radial direction turned a quarter turn, giving the tangential swirl.
            particle.velocity.Add(Vector2.New(npos.Y, -npos.X, _vector2Stack).times(deltaTime * PARTICLE_WARP_ACCELERATION * falloff, _vector2Stack));
            particle.velocity.Subtract(npos.times(PARTICLE_CENTRE_ACCELERATION_WARP * deltaTime * _averageSpeed * falloff, _vector2Stack));

            //randomness
            particle.velocity.Add(Vector2.New(Utils.RandomFloat(-PARTICLE_RANDOM_ACCELERATION_WARP, PARTICLE_RANDOM_ACCELERATION_WARP), Utils.RandomFloat(-PARTICLE_RANDOM_ACCELERATION_WARP, PARTICLE_RANDOM_ACCELERATION_WARP), _vector2Stack).times(deltaTime, _vector2Stack));
        }
        else {
            //dampening
            particle.velocity.Subtract(particle.velocity.times(Math.min(1.0f, PARTICLE_DAMPENING * deltaTime * _averageSpeed), _vector2Stack));

            //centre seek
            particle.velocity.Subtract(particle.pos.times(PARTICLE_CENTRE_ACCELERATION * deltaTime * _averageSpeed, _vector2Stack));

            //randomness
            float acc = PARTICLE_RANDOM_ACCELERATION;
            particle.velocity.Add(Vector2.New(Utils.RandomFloat(-acc, acc), Utils.RandomFloat(-acc, acc), _vector2Stack).times(deltaTime, _vector2Stack));
        }

        _vector2Stack.endScope();
    }

    /**
     * One-off kick with a fixed time step of 1: the halved falloff caps the tangential impulse at
     * 2 * 5 = 10, and each axis also gets noise within ±1.
     */
    public void applyParticleSpinImpulse() {
        for (int index = 0; index < PARTICLE_COUNT; index++) {
            Particle particle = _particles[index];

            Vector2 npos = Vector2.Zero();

            Vector2 posFromGravityCentre = particle.pos.minus(_gravityCentre);

            if (posFromGravityCentre.Length() > 0.01) {
                npos = posFromGravityCentre.Normalised();
            }

            float deltaTime = 1.0f;
            float falloff = 1.0f / Math.max(0.1f, posFromGravityCentre.Length());
            falloff /= 2.0f;

            particle.velocity.Add((new Vector2(npos.Y, -npos.X)).times(deltaTime * 2.0f * falloff));

            particle.velocity.Add((new Vector2(Utils.RandomFloat(-10.0f, 10.0f), Utils.RandomFloat(-10.0f, 10.0f))).times(0.1f));
        }
    }
}
